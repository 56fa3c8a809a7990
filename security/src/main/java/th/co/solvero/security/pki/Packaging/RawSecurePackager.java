/*
 * Implements the packager so that payloads stay raw bytes: encodeData, decodeData and the getData
 * overloads pass bytes through unchanged. The getSignedData and getEnvelopedData factories resolve
 * algorithm names through the inherited algorithm sets and parse certificates with
 * CertProfile.getInstance. They then assemble RawSignedData or RawEnvelopedData objects. The
 * name-based getSignedData overloads form a chain: the five-argument form derives the digest
 * algorithm from the signature algorithm and calls the six-argument form. That form builds one
 * digest and one signer and hands them to the array form.
 */
package th.co.solvero.security.pki.Packaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;

/**************************************************************************
 * Packager that keeps data in raw form, without any encoding
 *******************************************************************************/
public class RawSecurePackager extends SecurePackager{
	
	public RawSecurePackager(SecureStoreOperator storeOperator, CryptoOperator cryptoOperator){
		super(storeOperator,cryptoOperator);
	}
	
	/**
	 * Passes only the room's secure operator to the superclass constructor, unlike the form that
	 * takes separate store and crypto operators.
	 */
	public RawSecurePackager(Room room)
	throws AlgorithmSupportException, SecureStoreException{
		super(room.getSecureOperator());
	}
	
	/** Returns data unchanged */
	public byte[] decodeData(byte[] data){
		return data;
	}
	
	public RawEnvelopedData importEnvelopedData(InputStream in) 
		throws SecurePackageEncodingFailException{
		return null;
	}
	
	public RawEnvelopedData importEnvelopedData(byte[] envelopedData) 
		throws SecurePackageEncodingFailException{
		return null;
	}
	
	/** Returns data unchanged */
	public byte[] encodeData(byte[] data){
		return data;
	}
	
	public void exportEnvelopedData(RawEnvelopedData envelopedData, OutputStream out) 
		throws SecurePackageInvalidDataException{
		
	}
	
	public byte[] exportEnvelopedData(RawEnvelopedData envelopedData)
		throws SecurePackageInvalidDataException{
		
		return null;
	}
	
	public void exportSignedData(RawSignedData signedData, OutputStream out) 
		throws SecurePackageInvalidDataException{}
	
	public byte[] exportSignedData(RawSignedData signedData) 
		throws SecurePackageInvalidDataException{
		
		return null;
	}
	
	public RawSignedData importSignedData(InputStream in)
		throws SecurePackageEncodingFailException{
		
		return null;
	}
	
	public RawSignedData importSignedData(byte[] bytes)
		throws SecurePackageEncodingFailException{
		
		return null;
	}

	/** Extract data from DigestData or contentInfo */
	public void getData(byte[] contentInfo, OutputStream out)
	throws SecurePackageInvalidDataException{
		
		// Writes the bytes unchanged and neither flushes nor closes out. An IOException from the
		// stream is rethrown as SecurePackageInvalidDataException carrying the I/O message.
		try{
			out.write(contentInfo);
		}catch(IOException e){
			throw new SecurePackageInvalidDataException("RawSecurePackager"," Raw Data ", e.getMessage());
		}
	}
	
	/** Extract data from DigestData or contentInfo */
	public byte[] getData(byte[] contentInfo)
	throws SecurePackageInvalidDataException{
		return contentInfo;
	}
	
	/** Extract data from RawSignedData */
	public void getData(RawSignedData signedData, OutputStream out) 
		throws SecurePackageInvalidDataException{
		
		try{
			// Writes the signed content bytes as they are, with the same IOException handling as
			// the byte-array overload.
			out.write(signedData.getData());
		}catch(IOException e){
			throw new SecurePackageInvalidDataException("RawSecurePackager"," Raw Data ",e.getMessage());
		}
	}
	
	/** Extract data from RawSignedData */
	public byte[] getData(RawSignedData signedData)
	throws SecurePackageInvalidDataException{
		return signedData.getData();
	}
	
	public RawSignedData getSignedData(byte[] data, RawDigestInfo[] digests, RawSignerInfo[] signers)
    throws AlgorithmSupportException,IOException,CertificateException,
    	CertProfileException{
    	
    		// The data becomes the content through RawContentInfo. Digest algorithms go through
    		// addDigestAlgo, which skips repeats, so two digests with equal algorithms leave one
    		// entry. Every signer is added in array order.
    		RawSignedData sd = new RawSignedData(data);
    		for(int i=0; i<digests.length; i++){
    			sd.addDigestAlgo(digests[i].getAlgorithm());
    		}
    		for(int i=0; i<signers.length; i++){
    			sd.addSigner(signers[i]);
    		}
    		return sd;
	}
	
	public RawSignedData getSignedData(byte[] data, byte[] digest, 
		String digestAlgorithm,	byte[] signature, String signatureAlgorithm,byte[] signerCertificate)
    throws AlgorithmSupportException,IOException,CertProfileException,
    	CertificateException{
    	
    		// The digest name is resolved in macAlgoSet and the signature name in signingAlgoSet;
    		// the signer certificate is parsed from its encoded bytes.
    		AlgorithmProfile digestAlgo = macAlgoSet.findByName(digestAlgorithm);
    		AlgorithmProfile signAlgo = signingAlgoSet.findByName(signatureAlgorithm);
    		CertProfile signCert = CertProfile.getInstance(signerCertificate);
    		
    		RawSignedData sd = new RawSignedData(data);
    		// One digest and one signature are wrapped into one-element arrays so the array
    		// overload does the assembly; the result carries one digest algorithm and one signer.
    		RawDigestInfo[] digests = {new RawDigestInfo(digest,digestAlgo)};
    		RawSignerInfo[] signers ={new RawSignerInfo(signature,signAlgo,signCert)};
 
    		sd = getSignedData(data,digests,signers);
    		return sd;
	}
	
	public RawSignedData getSignedData(byte[] data, byte[] digest,
    	byte[] signature,String signatureAlgorithm,byte[] signerCertificate)
        throws AlgorithmSupportException,IOException,CertProfileException,
        		CertificateException{
        	
		// The digest algorithm name is taken from the signing algorithm profile, so callers pass
		// only the signature algorithm.
		AlgorithmProfile signAlgo = signingAlgoSet.findByName(signatureAlgorithm);
		String digestAlgorithm = signAlgo.getMessageDigestAlgorithmName();
		
		return getSignedData(data,digest,digestAlgorithm,signature,signatureAlgorithm,signerCertificate);	
	}
	
	public RawEncryptedInfo getEncryptedData(byte[] cipherText, String algoName, byte[] params)
	throws AlgorithmSupportException,NoSuchAlgorithmException,IOException,InvalidKeySpecException{
		
			// The cipher is looked up by name in dataEncryptionAlgoSet. Parameters are set only
			// when params is non-null, so null leaves RawEncryptedInfo's own default.
			AlgorithmProfile encAlgo = dataEncryptionAlgoSet.findByName(algoName);
			RawEncryptedInfo encData = new RawEncryptedInfo();
			
			encData.setAlgorithm(encAlgo);
			
			if(params != null){
				encData.setAlgorithmParameters(params);
			}
			
			encData.setCipherText(cipherText);
			
			return encData;
	}
	
	public RawEnvelopedData getEnvelopedData(byte[] cipherText, String encryptionAlgoName, byte[] encryptionParameters,
		byte[] wrappedKey,String wrappingAlgoName,byte[] recipientCert)
	throws AlgorithmSupportException,IOException,CertProfileException,CertificateException,ASN1Exception{
	
		// The recipient certificate is parsed first, and the RawRecipientInfo constructor taking a
		// CertProfile then identifies the recipient by issuer and serial number with version 0.
		CertProfile recpCert = CertProfile.getInstance(recipientCert);
		
		AlgorithmProfile wrappingAlgo = keyWrappingAlgoSet.findByName(wrappingAlgoName);
		
		//creating Recipient
		RawRecipientInfo recipient = new RawRecipientInfo(wrappedKey,wrappingAlgo,recpCert);
		
		AlgorithmProfile encryptionAlgo = dataEncryptionAlgoSet.findByName(encryptionAlgoName);
		
		RawEncryptedInfo encryptedData = new RawEncryptedInfo(cipherText,encryptionAlgo,encryptionParameters);
		
		// The envelope is returned with this single recipient; further recipients can be added
		// through addRecipient.
		RawEnvelopedData envData = new RawEnvelopedData(encryptedData);
		
		envData.addRecipient(recipient);
			
		return envData;		
	}

	
	
}
