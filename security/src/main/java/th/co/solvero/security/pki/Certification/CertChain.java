/*
 * Holds an X.509 certificate path and moves it between encoded bytes, files and certificate
 * arrays. Each constructor or import feeds a stream to fromInputStream, which asks the X.509
 * CertificateFactory to build the path in the named encoding and replaces any earlier chain.
 * addCert builds a new path from the old certificates plus the new ones, because a CertPath cannot
 * be changed in place. getBytes, getX509Certs, getCerts, getContent, getCertNumber and
 * getFriendlyName all read certChain, so a chain must be loaded or added first.
 */
package th.co.solvero.security.pki.Certification;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertPath;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.pkcs11.PK11Store;

import th.co.solvero.security.pki.Utils;

public class CertChain 
implements CertPackage{

	/** ENCODING_NAME_PKCS7 = "PKCS7"; */
	public static final String ENCODING_NAME_PKCS7 = "PKCS7";
	/** ENCODING_NAME_PKIPATH = "PkiPath"; */
	public static final String ENCODING_NAME_PKIPATH = "PkiPath";
	
	/**
	 * Always P7 here; getType returns it unchanged.
	 */
	private CertPackageType type = CertPackageType.P7;
	
	/**
	 * Stays null until an import or addCert runs; the readers use it without a null check.
	 */
	private CertPath certChain = null;
	private CertificateFactory certFactory=null;
	
	
	
	/**
	 * @throws CertificateException
	 */
	public CertChain() 
	throws CertificateException{
		super();
		// One factory per instance, reused both to parse encoded paths and to build paths from
		// certificate lists.
		this.certFactory = CertificateFactory.getInstance("X.509");
	}
	
	/**
	 * @param inputFile
	 * @param format
	 * @throws IOException
	 * @throws CertificateException
	 * @throws CertPackageException
	 */
	public CertChain(File inputFile, CertPackageEncodingFormat format) 
	throws 
	IOException, 
	CertificateException, 
	CertPackageException{
		// this() runs first so certFactory exists before fromInputStream uses it.
		this();
		FileInputStream in = new FileInputStream ( inputFile );
		this.fromInputStream(in, format);
		in.close();
	}
	
	
	public void importFromFile(File importFile, List opt)throws FileNotFoundException, CertPackageEncodingFormatNotSupportException, IOException, CertPackageException{
			// Change to extension to encoding format.
			CertPackageEncodingFormat format = CertPackageEncodingFormat.getInstance(Utils.getExtension(importFile));
			FileInputStream in = new FileInputStream ( importFile );
			this.fromInputStream(in, format);
			in.close();
	}
	
	public void importFromStream(byte[] stream, CertPackageEncodingFormat format) throws CertPackageException, IOException{
		ByteArrayInputStream in = new ByteArrayInputStream ( stream );
		this.fromInputStream(in, format);
		in.close();		
	}
	
	public CertPath getChain(){return this.certChain;}
	
	private void fromInputStream(InputStream in, CertPackageEncodingFormat format)
	throws CertPackageException
	{
		Iterator e = this.certFactory.getCertPathEncodings();
		try {
			BufferedInputStream bf = new BufferedInputStream(in);
			// format.getName() must be an encoding the factory supports, such as "PKCS7" or
			// "PkiPath". Any failure, including an unsupported name or bad data, surfaces as
			// CertChainException carrying the original exception text.
			this.certChain = certFactory.generateCertPath(bf, format.getName());
			bf.close();
		} catch (Exception e1) {
			throw new CertChainException(e1.toString());
		}		
	}
	
	public void addCert(X509Certificate cer) throws CertificateException{
		
		List list;
		// With nothing loaded the new path starts empty, so the first add gives a one-certificate
		// chain; with a chain of 2 certificates, adding one gives 3, with the new one last.
		if(this.certChain == null) list = new ArrayList();
		else list = new ArrayList(this.certChain.getCertificates());
		list.add(cer);
		this.certChain = certFactory.generateCertPath(list);
	}
	
	public void addCert(X509Certificate[] cers) throws CertificateException{
		List list;
		if(this.certChain == null) list = new ArrayList();
		else list = new ArrayList(this.certChain.getCertificates());
		// The new certificates are appended after the existing ones, in array order.
		for(int i=0; i<cers.length; i++) list.add(cers[i]);
		this.certChain = certFactory.generateCertPath(list);
	}
	
	
	public String toString() {
		try{
			return this.certChain.toString();
		}catch(Exception e){
			// Falls back to the exception text, for example when no chain has been loaded yet.
			return e.toString();
		}
	}
	
	public byte[] getBytes() 
	throws CertPackageException {
		try {
			// Always PKCS7, whatever encoding the chain was imported from.
			return this.certChain.getEncoded("PKCS7");
		} catch (CertificateEncodingException e) {
			throw new CertChainException(e.toString());
		}
	}

	public byte[] getBytes(String encodingName) 
	throws CertPackageException{
		try {
			return this.certChain.getEncoded(encodingName);
		} catch (CertificateEncodingException e) {
			throw new CertChainException(e.toString());
		}
	}
	
	public X509Certificate[] getX509Certs(){
		List certList = this.certChain.getCertificates();		
		X509Certificate[] certs = new X509Certificate[certList.size()];
		
		for(int i=0; i<certList.size(); i++){
			// The cast holds because the factory is X.509, so every certificate in the path is an
			// X509Certificate.
			certs[i] = (X509Certificate)certList.get(i);
		}
		return certs;
	}
	
	public CertProfile[] getCerts(){
		List certList = this.certChain.getCertificates();		
		CertProfile[] certs = new CertProfile[certList.size()];
		
		for(int i=0; i<certList.size(); i++){
			certs[i] = new CertProfile((X509Certificate)certList.get(i));
		}
		return certs;		
	}
	
	public String getFriendlyName()
	throws CertChainException{	
		String rtn = null;
		try {
			
			List certs = this.certChain.getCertificates();
			
			// Walks the whole chain and keeps the name of the last certificate whose issuer and
			// subject differ (ignoring case), so self-signed certificates are skipped. For [leaf,
			// intermediate, self-signed root] the intermediate's name is returned; an empty chain
			// or an all-self-signed chain gives null.
			for (int i = 0; i < certs.size(); i++) {
				X509Certificate cert = (X509Certificate)certs.get(i);
				if(cert!=null){
					if(!cert.getIssuerDN().getName().equalsIgnoreCase(cert.getSubjectDN().getName()))
						rtn = Utils.getFriendlyName(cert); 
				}
			}
			return rtn;
		} catch (Exception e) {
			throw new CertChainException(e.toString());
		}				
	}
	

	public Iterator getContent()
	{
		return this.certChain.getCertificates().iterator();
	}
	
	public CertPackageType getType() {return this.type;}
	
	public int getCertNumber(){return this.certChain.getCertificates().size();}
	
	public void addEntryContent(CryptoManager mgr, PK11Store ksStore)
	throws CertPackageException{throw new CertChainException("Not support this functionality ");}
	
}
