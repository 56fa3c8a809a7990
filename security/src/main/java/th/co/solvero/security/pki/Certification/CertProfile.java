/*
 * Holds one X.509 certificate and reads its names, dates, key usages and selected extensions,
 * decoding each extension from the raw getExtensionValue bytes through CertExtension.getInstance.
 * Parsing goes through fromInputStream, which needs the CertificateFactory that only the
 * no-argument constructor creates; the file constructor, getInstance and decode all start from
 * that constructor. The wrapping constructors take an already parsed certificate instead. isCA
 * feeds both getAuthorityName and the text report from brows, which also reuses the URL lookups.
 */
package th.co.solvero.security.pki.Certification;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.Extension.CertExtensionBasicConstraints;
import th.co.solvero.security.pki.Certification.Extension.CertExtensionCRLDP;
import th.co.solvero.security.pki.Certification.Extension.CertExtensionCertPolicies;
import th.co.solvero.security.pki.Certification.Extension.SubjectKeyIdentifier;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.pki.x.KeyUsages;

public class  CertProfile implements CertPackage{

	/**
	 * Extension OIDs passed to getExtensionValue and to CertExtension.getInstance to select the
	 * decoder.
	 */
	public final static String CE_CRL_DISTRIBUTION_POINT = OIDs.ceCRLDistributionPoints;
	public final static String CE_CERTIFICATE_POLICIES = OIDs.ceCertificatePolicies;
	public final static String CE_BESIC_CONSTRAINS = OIDs.ceBasicConstraints;
	public final static String CE_KEY_PUREPOSE = OIDs.ceExtKeyUsageSyntax;
	public final static String CE_SUBJECT_KEY_IDENTIFIER = OIDs.ceSubjectKeyIdentifier;
	
	private CertPackageType type = CertPackageType.CERTIFICATE;
	/**
	 * Null until a constructor or loader sets it; only getPublicKey checks for null, and toString
	 * catches the resulting exception.
	 */
	private X509Certificate cert = null;
	/**
	 * Created only by the no-argument constructor; the two wrapping constructors leave it null.
	 */
	private CertificateFactory certFactory;

	public CertProfile() throws CertificateException{
		certFactory = CertificateFactory.getInstance("X509");
	}
	
	public CertProfile(X509Certificate xCert){ cert = xCert;}
	public CertProfile(Certificate cer){ cert = (X509Certificate)cer;}
	
	/**
	 * A CA certificate names itself and a non-CA certificate names its issuer; getName gives the
	 * RFC 2253 string form.
	 */
	public String getAuthorityName() throws ASN1Exception{
		if(isCA()){
			return cert.getSubjectX500Principal().getName();
		}
		return cert.getIssuerX500Principal().getName();
	}
	
	public CertProfile(File inputFile, CertPackageEncodingFormat format ) throws IOException, 
		CertificateException, CertProfileException{
		this();
		FileInputStream in = new FileInputStream(inputFile);
		fromInputStream(in);
		in.close();
	}
	
	public void encode(OutputStream out) throws IOException{
		try{
			// getEncoded gives the DER form; an encoding failure is rethrown wrapped in
			// TransportPackageEncodingFailException.
			out.write(cert.getEncoded());
		}catch(CertificateEncodingException e){throw new TransportPackageEncodingFailException(e);}
	}
	
	public DName getIssuerDN() throws ASN1Exception{
		return DName.getInstance(cert.getIssuerX500Principal());
	}

	/**
	 * Splits the principal's display string at each comma-space, so "CN=A, O=B, C=TH" yields three
	 * entries; getIssuerNames does the same for the issuer.
	 */
	public String[] getSubjectNames(){
		String subjStr = cert.getSubjectX500Principal().toString();
		return subjStr.split(", ");
	}
	public String[] getIssuerNames(){
		String subjStr = cert.getIssuerX500Principal().toString();
		return subjStr.split(", ");
	}
	
	public DName getSubjectDN() throws ASN1Exception{
		return DName.getInstance(cert.getSubjectX500Principal());
	}

	public BigInteger getSerialNumber(){ return cert.getSerialNumber();}
	
	public String getUsages(){
		return getKeyUsages().getUsagesString();
	}
	
	public Date getIssueDate(){ return cert.getNotBefore();}
	public Date getExpireDate(){ return cert.getNotAfter();}
	/**
	 * getKeyUsage returns null when the certificate has no key usage extension, and that null is
	 * passed unchanged to KeyUsages.
	 */
	public KeyUsages getKeyUsages(){ return new KeyUsages(cert.getKeyUsage());}
	/**
	 * Returns null when the extension is absent; otherwise the URL comes from the decoded CRL
	 * distribution point extension.
	 */
	public URL getCRLDistributionPointURL() throws ASN1Exception{
		byte[] extValue = cert.getExtensionValue(CE_CRL_DISTRIBUTION_POINT);
		if(extValue == null){
			return null;
		}
		CertExtensionCRLDP ext = (CertExtensionCRLDP)CertExtension.getInstance(CE_CRL_DISTRIBUTION_POINT,
				false, extValue);
		return ext.getURL();
	}
	
	/**
	 * Without basic constraints, a certificate counts as a CA only if it is version 1 and its
	 * subject and issuer DNs are equal, so a version 3 certificate lacking the extension gives
	 * false. When the extension is present, its CA flag decides.
	 */
	public boolean isCA() throws ASN1Exception{
		byte[] extValue = cert.getExtensionValue(CE_BESIC_CONSTRAINS);
		if(extValue == null){
			if(cert.getVersion() == 1 && cert.getSubjectDN().equals(cert.getIssuerDN())){
				return true;
			}
			return false;
		}
		CertExtensionBasicConstraints ext = (CertExtensionBasicConstraints)CertExtension.getInstance(CE_BESIC_CONSTRAINS, 
				false, extValue);
		return ext.getIsCA();
	}
	
	/**
	 * Decodes the certificate policies extension on every call; getPolicyID repeats the same
	 * decoding to read the policy ID, and both return null when the extension is absent.
	 */
	public URL getCPSURL() throws ASN1Exception{
		byte[] extValue = cert.getExtensionValue(CE_CERTIFICATE_POLICIES);
		if(extValue == null){
			return null;
		}
		CertExtensionCertPolicies ext = (CertExtensionCertPolicies)CertExtension.getInstance(CE_CERTIFICATE_POLICIES,
				true,extValue);
		return ext.getURL();
	}
	
	public String getPolicyID() throws ASN1Exception{
		byte[] extValue = cert.getExtensionValue(CE_CERTIFICATE_POLICIES);
		if(extValue == null){
			return null;
		}
		CertExtensionCertPolicies ext = (CertExtensionCertPolicies)CertExtension.getInstance(CE_CERTIFICATE_POLICIES,
				true,extValue);
		return ext.getPolicyID();
	}
	
	public SubjectKeyIdentifier getSubjectKeyIdentifier() throws ASN1Exception{
		byte[] extValue = cert.getExtensionValue(CE_SUBJECT_KEY_IDENTIFIER);
		if(extValue == null){
			return null;
		}
		SubjectKeyIdentifier ext = (SubjectKeyIdentifier)CertExtension.getInstance(CE_SUBJECT_KEY_IDENTIFIER,
				true,extValue);
		return ext;
	}
	
	/**
	 * Builds a CRLF-separated report: critical extensions, then non-critical ones, each as a
	 * tab-indented name with its OID in brackets, followed by CA status and the CRL distribution
	 * point and CPS URLs. An ASN1Exception from any of those lookups aborts the whole report.
	 */
	public String brows() throws IOException, ASN1Exception{
		StringWriter	rtn = new StringWriter();
		rtn.write("Critical Extensions raw data\r\n");
		// getCriticalExtensionOIDs returns null when the certificate has no extensions at all,
		// so an empty iterator is used then.
		Iterator itr1 = cert.getCriticalExtensionOIDs() == null ? new ArrayList().iterator()
				: cert.getCriticalExtensionOIDs().iterator();
		while(itr1.hasNext()){
			String oid = (String)itr1.next();
			CertExtension ext = new CertExtension(oid, true, cert.getExtensionValue(oid));
			if(ext != null){
				rtn.write("\t"+ext.getCEName()+"["+ext.getOID()+"]"+"\r\n");
			}
		}
		rtn.write("Non Critical Extensions \r\n");
		Iterator itr2 = cert.getNonCriticalExtensionOIDs() == null ? new ArrayList().iterator()
				: cert.getNonCriticalExtensionOIDs().iterator();
		while(itr2.hasNext()){
			String oid = (String)itr2.next();
			CertExtension ext = new CertExtension(oid, false, cert.getExtensionValue(oid));
			if(ext != null){
				
				rtn.write("\t"+ext.getCEName()+"["+ext.getOID()+"]"+"\r\n");
			}
		}
		rtn.write("Certificate Extension Informations \r\n");
		rtn.write("\tCA Status:"+(isCA()?"CA Certificate ":"Not CA Cert ")+"\r\n");
		URL url = getCRLDistributionPointURL();
		rtn.write("\tCRL DistributionPoint URL: "+(url == null?" Not Associated ... ":url.toString())+"\r\n");
		URL cpsUrl = getCPSURL();
		rtn.write("\tCPS URL: "+(cpsUrl == null?" Not Associated ... ":cpsUrl.toString())+"\r\n");
		
		return rtn.toString();
	}
	
	/**
	 * DER bytes of the certificate; an encoding failure becomes a CertProfileException carrying
	 * the original exception's text.
	 */
	public byte[] getBytes() throws CertPackageException {
		try {
			return cert.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new CertProfileException(e.toString());
		}
	}
	
	/**
	 * Always a one-element array whose element is the wrapped certificate, null if none is loaded.
	 */
	public X509Certificate[] getX509Certs() {
		X509Certificate[] certs = new X509Certificate[1];
		certs[0] = cert;
		return certs;
	}

	public PublicKey getPublicKey() {
		if(cert == null){ return null;}
		return cert.getPublicKey();
	}

	public Iterator getContent() {
		ArrayList certs = new ArrayList();
		certs.add(cert);
		return certs.iterator();
	}

	public String getFriendlyName() throws CertPackageException {
		return Utils.getFriendlyName(cert);
	}

	public CertPackageType getType() { return type;}
	
	/**
	 * Returns the exception's text instead of throwing, for example when no certificate is loaded.
	 */
	@Override
	public String toString(){ 
		try{
			return cert.toString();
		}catch(Exception e){
			return e.toString();
		}
	}

	/**
	 * Builds a factory-backed instance and parses the bytes; the JDK X.509 factory accepts both
	 * DER and Base64 text between BEGIN/END markers.
	 */
	public static CertProfile getInstance(byte[] bytes) throws CertProfileException, IOException, CertificateException{
		CertProfile cp = new CertProfile();
		cp.importFromStream(bytes, CertPackageEncodingFormat.BER);
		return cp;
	}

	/**
	 * A CertificateException from parsing is rethrown as CertProfileException with its message.
	 */
	public void importFromStream(byte[] stream, CertPackageEncodingFormat format)
		throws CertProfileException, IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(stream);
		try {
			fromInputStream(in);
		} catch (CertificateException e) {
			throw new CertProfileException(e.getMessage());
		}
		
		in.close();
	}

	public void importFromFile(File importFile, List opt) throws FileNotFoundException,
		CertPackageEncodingFormatNotSupportException, IOException, CertPackageException {
		// rejects files whose extension is not a supported encoding
		CertPackageEncodingFormat.getInstance(Utils.getExtension(importFile));
		// Parse failures are rethrown as CertPackageException prefixed with "CertProfile ", unlike
		// importFromStream, which uses CertProfileException.
		FileInputStream in = new FileInputStream(importFile);
		try {
			fromInputStream(in);
		} catch (CertificateException e) {
			throw new CertPackageException("CertProfile ",e.getMessage());
		}
		in.close();
	}

	public X509Certificate getX509Cert(){ return cert;}

	/**
	 * X500Principal.equals compares the canonical name forms, not the raw strings.
	 */
	public boolean isSubject(X500Principal subj){
		 return (cert.getSubjectX500Principal().equals(subj));
	}

	/**
	 * generateCertificate reads one certificate and replaces any certificate already held; closing
	 * the buffer also closes the caller's stream, so the later close calls in the loaders act on a
	 * stream that is already closed.
	 */
	private void fromInputStream(InputStream in) throws IOException, CertificateException{
		BufferedInputStream bf = new BufferedInputStream(in);
		cert =  (X509Certificate)certFactory.generateCertificate(bf);
		bf.close();
	}
	
	public static CertProfile decode(InputStream in) throws CertificateException, IOException{
		CertProfile cp = new CertProfile();
		cp.fromInputStream(in);
		return cp;
	}
	
}
