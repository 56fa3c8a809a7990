/*
 * Presents a PFXOperation as a PKCS#12 CertPackage and holds the password passed to each of its
 * calls. Import paths feed a stream to devMgr.load. Reading, adding key entries and getBytes all
 * reuse pfxPassword, so a profile built without a pin needs setPin, or importFromFile with a
 * non-empty list, before those calls. export instead takes its own pin. Failures are rethrown as
 * PFXProfileException or CertPackageException, which keep only the cause's text.
 */
package th.co.solvero.security.pki.Certification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Utils;

public class PFXProfile implements CertPackage {
	private PinCode pfxPassword;
	private PFXOperation devMgr;
	private Iterator contents;
	private CertPackageType type = CertPackageType.P12;
	public PFXProfile(PFXOperation device, PinCode pin) {
		this.devMgr = device;
		this.pfxPassword = pin;
	}
	/**
	 * pfxPassword starts as null and is passed on as null until a pin is set.
	 */
	public PFXProfile(PFXOperation device){
		this.devMgr = device;
		this.pfxPassword = null;
	}
	public void setPin(PinCode pin){
		this.pfxPassword = pin;
	}
	public PFXProfile(PFXOperation device, File inputFile, PinCode pin)
			throws NoSuchProviderException, KeyStoreException, IOException,
			CertificateException, CertPackageException {	
		this(device,pin);
		FileInputStream in = new FileInputStream(inputFile);	
		fromInputStream(in, CertPackageEncodingFormat.BER);
		in.close();
	}
	/**
	 * Only the first entry of pass is used, and only when the list is non-empty; otherwise the
	 * current pin stays.
	 */
	public void importFromFile(File importFile, List pass)
			throws FileNotFoundException, CertPackageEncodingFormatNotSupportException, 
			IOException,CertPackageException { 		
		if (pass.size() > 0){ 			
			setPin((PinCode) pass.get(0));		
			} 	
		// The format comes from the file extension. fromInputStream hands the stream to
		// devMgr.load whatever format it is given.
		CertPackageEncodingFormat format = CertPackageEncodingFormat.getInstance(Utils.getExtension(importFile));
		FileInputStream in = new FileInputStream(importFile); 	
		fromInputStream(in,format); 	
		in.close();
	}
	
	public void importFromStream(byte[] stream, CertPackageEncodingFormat format) throws CertPackageException, IOException{
		ByteArrayInputStream in = new ByteArrayInputStream(stream);
		fromInputStream(in,format);
		in.close();
	}	
	
	private void fromInputStream(InputStream in, CertPackageEncodingFormat format) throws CertPackageException { 	 
		try { 		
			devMgr.load(in, pfxPassword); 		
			}
		catch (Exception e){ 	
			// The message is prefixed with devMgr.getName(), so it names which PFXOperation
			// failed.
			throw new PFXProfileException(devMgr.getName()+" error while load PFX file, "+e.getMessage()); 		
			} 	}
	public byte[] getBytes() throws CertPackageException{
		try {	
			ByteArrayOutputStream bao = new ByteArrayOutputStream();	
			// The store uses the current pfxPassword; export below can write under a different
			// pin.
			devMgr.store(pfxPassword, bao);	
			return bao.toByteArray();
		}
		catch (Exception e){ 	
			throw new PFXProfileException(e.getMessage()); 		
		} 	
	}
	/**
	 * Takes element 1 of each certificate record, in content order. It returns null both when
	 * there are no certificates and when any exception occurs, so callers cannot tell the two
	 * apart.
	 */
	public X509Certificate[] getX509Certs(){
		try {	
			ArrayList cerList = new ArrayList();
			for (Iterator itt = getContent();itt.hasNext();){
				CertPackageRecord cpr = (CertPackageRecord)itt.next();
				if (cpr.recordOf(CertPackageRecord.CertificateRec)){
					cerList.add((X509Certificate)cpr.get(1));
				}
			}
			if (cerList.size()>0){
				X509Certificate[] xcers = new X509Certificate[cerList.size()];
				for (int i=0;i<cerList.size();i++){
					xcers[i]=(X509Certificate)cerList.get(i);
				}
				return xcers;
			}else {return null;}
		} catch (Exception e) {
			return null;
		}
	}
	public String getFriendlyName() throws CertChainException{
		String rtn = null;
		return rtn;
	}
	public Iterator getContent() throws CertPackageException{
		try {
			return devMgr.read(pfxPassword);
		}
		catch (Exception e) {
			throw new CertPackageException("PFXProfile ","Get contents \r\n"+e.toString());
		}
	}
	public CertPackageType getType() {
		return type;
	}
	public int getCertNumber() {
		int certCnt = 0;
		return certCnt;
	}
	public String toString(){
		return "There are elements inned";
	}
	
	public void addKeyEntry(PrivateKey priv, CertChain chain) throws PFXProfileException{
		// A null getEncoded() is treated as a key that cannot be exported. It is refused before
		// devMgr is touched.
		if (priv.getEncoded() == null){
			throw new PFXProfileException("Private key is unexportable ...");}
		try{
			// Certificates are passed in the order chain.getX509Certs() returns them.
			devMgr.write(priv, chain.getX509Certs(), pfxPassword);
		}
		catch (Exception e){		 	
			throw new PFXProfileException("Adding the key entry fail, "+e.toString()); 		
		} 	
	}
	public void addKeyEntry(PrivateKey priv, X509Certificate[] cers) throws PFXProfileException{
		if (priv.getEncoded() == null){
			throw new PFXProfileException("Private key is unexportable ...");}
		try{
			devMgr.write(priv, cers, pfxPassword);
		}
		catch(Exception e){
			throw new PFXProfileException("Adding the Private Key Info "+e.toString());
		}
	}
	/**
	 * The output stream is left open for the caller to close.
	 */
	public void export(PinCode pin, OutputStream out)throws PFXProfileException{
		try{	
			devMgr.store(pin,out);	}
		catch(Exception e){
			throw new PFXProfileException("PFX Export fail, "+e.toString());}
	}

}
