/*
 * Describes one recipient of an enveloped message: the wrapped content-encryption key, the
 * wrapping algorithm and an identifier for the recipient's certificate. The identifier is either
 * an issuer-and-serial-number or a subject key identifier. Version, getIssuerAndSerialNumber and
 * isCert all branch on which kind RawCertIdentifier reports. The constructors built from a
 * certificate or from a RawIssuerAndSerialNumber use the issuer-and-serial form with version 0.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.Extension.SubjectKeyIdentifier;

/**KRI -  Key Recipient Info , KTRI - Key Transport Recipient Info ...*/
public class RawRecipientInfo {
	/**
	 * Stays 0 after the no-argument constructor; the two constructors taking a RawCertIdentifier
	 * set it either explicitly or from the identifier kind.
	 */
	private int version=0;
	private AlgorithmProfile wrappingAlgo;
	private RawCertIdentifier recipientID;
	private byte[] wrappedKey;
	
	public RawRecipientInfo(){}
	
	public RawRecipientInfo(byte[] wrappedEncryptionKey, AlgorithmProfile algo, CertProfile recp)
		throws ASN1Exception{
		
		this(wrappedEncryptionKey,algo,new RawIssuerAndSerialNumber(recp));
	}
	
	public RawRecipientInfo(byte[] wrappedEncryptionKey, AlgorithmProfile algo, RawIssuerAndSerialNumber iasn)
		throws ASN1Exception{
		
		this(0,wrappedEncryptionKey,algo, RawCertIdentifier.createInstance(iasn));
	}
	
	public RawRecipientInfo(int v, byte[] wrappedEncryptionKey, AlgorithmProfile algo, 
		RawCertIdentifier recipientID){
		
		version = v;
		wrappedKey = wrappedEncryptionKey;
		wrappingAlgo = algo;
		this.recipientID = recipientID;
	}
	
	public RawRecipientInfo(byte[] wrappedEncryptionKey, AlgorithmProfile algo, RawCertIdentifier recipientID){
		wrappedKey = wrappedEncryptionKey;
		wrappingAlgo = algo;
		this.recipientID = recipientID;
		// Version follows the identifier kind: 0 for issuer-and-serial-number, 2 for any other
		// kind such as a subject key identifier.
		if(recipientID.isType(RawCertIdentifier.ISSUER_AND_SERIALNUMBER)){
			version = 0;
		}else{
			version = 2;
		}
	}
	
	public void setWrappedData(byte[] encryptedKeyData){
		wrappedKey = encryptedKeyData;
	}
	
	public void setAlgorithm(AlgorithmProfile algo){
		wrappingAlgo = algo;
	}
	
	/**
	 * Replaces the identifier with the issuer-and-serial form but leaves version as it was, so a
	 * recipient built with version 2 keeps 2.
	 */
	public void setRecipientCert(CertProfile cert)throws ASN1Exception{
		recipientID = RawCertIdentifier.createInstance(new RawIssuerAndSerialNumber(cert));
	}
	
	public byte[] getWrappedKey(){
		return wrappedKey;
	}
	
	public RawCertIdentifier getCertIdentifier(){
		return recipientID;
	}
	
	/**
	 * Returns null when the recipient is identified by subject key identifier rather than by
	 * issuer and serial number.
	 */
	public RawIssuerAndSerialNumber getIssuerAndSerialNumber(){
		if(recipientID.isType(RawCertIdentifier.ISSUER_AND_SERIALNUMBER)){
			return recipientID.getIssuerAndSerialNumber();
		}
		return null;
	}
	
	public AlgorithmProfile getAlgorithm(){
		return wrappingAlgo;
	}
	
	public int getVersion(){
		return version;
	}
	
	public boolean isCert(CertProfile cer)throws ASN1Exception{
		if(recipientID.isType(RawCertIdentifier.ISSUER_AND_SERIALNUMBER)){
			return (recipientID.getIssuerAndSerialNumber().isCert(cer));
		}else{//TO BE CHECK WHEN cer has difference from cer creating subjectKeyIdentifier
			// Both key identifier byte arrays become Strings in the platform default charset and
			// must be exactly equal; this path needs the certificate to carry a
			// SubjectKeyIdentifier extension.
			SubjectKeyIdentifier skid = cer.getSubjectKeyIdentifier();
			String skd = new String(skid.getValue());
			String skd2 = new String(recipientID.getSubjectKeyIdentifier());
			if(skd.compareTo(skd2)==0){
				return true;
			}
			return false;
		}
	}
}
