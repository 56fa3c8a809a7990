/*
 * Holds one signer's data: the signer certificate, an optional signer identifier, the digest and
 * signing algorithm profiles, the signature bytes, and the signed and unsigned attribute sets. The
 * constructors taking a signature first set only the signature, signing algorithm, certificate and
 * attributes, which leaves the digest algorithm and identifier null. The constructors taking a
 * RawCertIdentifier fill every field. getText renders a readable summary, and isCert matches a
 * certificate by issuer and serial number.
 */
package th.co.solvero.security.pki.Packaging;

import com.sun.mail.util.BASE64EncoderStream;

import java.io.StringWriter;
import java.security.cert.X509Certificate;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Certification.CertProfile;

public class RawSignerInfo{
	public static int V0 = 0;
	public static int V1 = 1;
	public static int V2 = 2;
	public static int V3 = 3;
	public static int V4 = 4;
	
	/**
	 * Starts at 1; no constructor or setter here changes it.
	 */
	private int version = 1;
	private AlgorithmProfile signingAlgo;
	private AlgorithmProfile digestAlgo;
	private CertProfile signer;
	private RawCertIdentifier sid;
	private byte[] signature;
	private RawAttributes authenAttribute;
	private RawAttributes unauthenAttribute;
	
	public RawSignerInfo(){
	}
	
	public RawSignerInfo(byte[] signature, AlgorithmProfile algo, CertProfile signer){
		this(signature,algo,signer,null,null);
	}
	
	public RawSignerInfo(byte[] signature, AlgorithmProfile algo, CertProfile signer,
		RawAttributes authenAttr, RawAttributes unAuthenAttr){
		this.signature = signature;
		signingAlgo = algo;
		this.signer = signer;
		authenAttribute = authenAttr;
		unauthenAttribute = unAuthenAttr;
	}
	
	public RawSignerInfo(CertProfile signer, RawCertIdentifier sid, AlgorithmProfile digestAlgo, RawAttributes signedAttr,
		AlgorithmProfile encAlgo, byte[] signature){
		
		this(signer,sid,digestAlgo,signedAttr,encAlgo,signature,null);
	}
	
	public RawSignerInfo(CertProfile signer, RawCertIdentifier sid , AlgorithmProfile digestAlgo, RawAttributes signedAttr,
		AlgorithmProfile sgnAlgo, byte[] signature, RawAttributes unsignedAttr)
	{
		this.signer = signer;
		this.sid = sid;
		this.digestAlgo = digestAlgo;
		authenAttribute = signedAttr;
		signingAlgo = sgnAlgo;
		this.signature = signature;
		unauthenAttribute = unsignedAttr;
	}
	
	/**
	 * Builds several lines of text: the digest algorithm name, the encryption algorithm name taken
	 * from the signing profile, the signature in Base64, then the signed attributes when present.
	 * It needs digestAlgo, which only the constructors taking a RawCertIdentifier set.
	 */
	public String getText(){
		StringWriter sw = new StringWriter();
		sw.write("Signer Info:\n");
		sw.write("Digest Algorithm="+digestAlgo.getAlgorithmName()+"\n");
		sw.write("Digest Encryption Algorithm="+signingAlgo.getEncryptionAlgorithmName()+"\n");
		// Base64 comes from JavaMail's BASE64EncoderStream.encode, and the encoded bytes become a
		// String in the platform default charset.
		sw.write("Signature="+new String(BASE64EncoderStream.encode(signature))+"\n");
		if(authenAttribute!=null){
			sw.write("Signed Attributes:\n");
			authenAttribute.getText(sw);
		}
		return sw.toString();
	}
	
	public void setAlgorithm(AlgorithmProfile algo){
		signingAlgo = algo;
	}
	
	public void setSignerCertificate(CertProfile cert){
		signer = cert;
	}
	
	public void setSignature (byte[] signature){
		this.signature = signature;
	}
	
	public CertProfile getSignerCertificate(){
		return signer;
	}
	
	public AlgorithmProfile getAlgorithm(){
		return signingAlgo;
	}
	
	/**
	 * Returns the same profile as getAlgorithm; both read signingAlgo.
	 */
	public AlgorithmProfile getSignatureAlgorithm(){
		return signingAlgo;
	}
	
	public AlgorithmProfile getDigestAlgorithm(){
		return digestAlgo;
	}
	
	public RawCertIdentifier getSignerIdentifier(){
		return sid;
	}
	
	public RawAttributes getSignedAttributes(){
		return authenAttribute;
	}
	
	/**
	 * Returns an empty string rather than null when there are no signed attributes or they carry
	 * no signing time.
	 */
	public String getSigningTime(){
		if(authenAttribute != null){
			String st = authenAttribute.getSigningTime();
			if(st==null){
				return "";
			}
			return st;
		}else{
			return "";
		}
	}
	
	public RawAttributes getUnsignedAttributes(){
		return unauthenAttribute;
	}
	
	public byte[] getSignature(){
		return signature;
	}
	
	public byte[] getAuthenAttributes(){
		// Returns the source bytes kept by the attribute set, so the signed attributes must be
		// present.
		return authenAttribute.getSrc();
	}
	
	public byte[] getUnauthenAttributes(){
		return unauthenAttribute.getSrc();
	}
	
	public boolean isCert(CertProfile compCert){
		// Both CertProfiles must hold an X509 certificate. Issuer DNs are compared with equals,
		// and serial numbers with BigInteger.equals, which matches on numeric value.
		X509Certificate org = signer.getX509Cert();
		X509Certificate comp = compCert.getX509Cert();
		if((org.getIssuerDN().equals(comp.getIssuerDN()))&&(org.getSerialNumber().equals(comp.getSerialNumber()))){
			return true;
		}
		return false;
	}
}
