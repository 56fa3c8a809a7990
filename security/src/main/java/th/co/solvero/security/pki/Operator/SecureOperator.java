/*
 * Bundles the crypto steps of the PKI layer (symmetric data encryption and decryption, key
 * wrapping to a certificate's public key, hashing, signing and verification, and certificate
 * checking) on top of a store operator and a crypto operator. Cipher, digest and signature objects
 * come from the store's crypto operator, while private keys and issuer certificates come from the
 * store itself; the separately passed crypto operator supplies the algorithm table and the digest
 * profiles. Higher-level methods such as encryptData, signData and wrapKey build on the factories
 * getDataEncryptor, getDataDecryptor, getKeyCipher and getSignature, and turn checked failures
 * into the package's own exceptions. All fields are set once in the constructor and never
 * reassigned.
 */
package th.co.solvero.security.pki.Operator;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.CertificateInvalidateException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.Operation.CryptoOperatorException;
import th.co.solvero.security.pki.Operation.DataEncryptionFailException;
import th.co.solvero.security.pki.Operation.KeyWrappingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Utils;

public class SecureOperator extends AlgorithmOperator {

	/**
	 * Source of private keys by certificate and of issuer certificates for certificateVerify.
	 */
	private SecureStoreOperator sOper;
	
	/**
	 * Three handles to the same store crypto operator, split by role: data ciphers, secret keys
	 * and digests; key wrapping; signatures.
	 */
	private CryptoOperator dataCOper;
	private CryptoOperator keyCOper;
	private CryptoOperator signOper;
	/**
	 * The crypto operator passed in; it is used only for its algorithm table and returned by
	 * getCryptoOperator.
	 */
	private CryptoOperator cOper;
	
	private AlgorithmSupportTable algoTable;
	
	/**
	 * Digest profiles from cOper's table; signData and signDataVerify look up the pre-hash digest
	 * here by the signing profile's digest name.
	 */
	private AlgorithmSet digestAlgos;
	
	
	/**
	 * co must be non-null because its table is read at once; sso must supply the crypto operator
	 * that every cipher, digest and signature below is built from.
	 */
	public SecureOperator(SecureStoreOperator sso, CryptoOperator co) {
		super(co.getSupportAlgorithm());
		
		sOper = sso;
		
		//data, key and signing operations all use the store's crypto operator
		dataCOper = sso.getCryptoOperator();
		keyCOper = sso.getCryptoOperator();
		signOper = sso.getCryptoOperator();
		
		cOper = co;
		algoTable = cOper.getSupportAlgorithm();
		digestAlgos = algoTable.getMessageDigestAlgorithm();
	}
	
	public SecureStoreOperator getStoreOperator() {
		return sOper;
	}
	
	public CryptoOperator getCryptoOperator() {
		
		return cOper;
	}
	
	/**
	 * Adds a time-based seed to the data operator's random source, then asks that operator for a
	 * parameter spec with no password.
	 */
	public AlgorithmParameterSpec getAlgorithmParameterSpec(AlgorithmProfile alg) throws NoSuchAlgorithmException, AlgorithmSupportException{		
		SecureRandom rand = dataCOper.getSecureRandom();
		rand.setSeed(Utils.genTimeSeed());
		
		return dataCOper.getParameterSpec(alg, rand, null);
	}
	
	/**
	 * Builds provider AlgorithmParameters from a spec; the overload below builds them from encoded
	 * parameter bytes instead.
	 */
	public AlgorithmParameters getAlgorithmParameters(AlgorithmProfile alg, AlgorithmParameterSpec param) throws NoSuchAlgorithmException, InvalidParameterSpecException {

		AlgorithmParameters params = AlgorithmParameters.getInstance(alg.getEncryptionAlgorithmName());
		params.init(param);
		
		return params;
	}
	
	/**
	 * Decodes the bytes in the parameters' primary encoding; malformed bytes make init throw
	 * IOException.
	 */
	public AlgorithmParameters getAlgorithmParameters(AlgorithmProfile alg, byte[] param) throws NoSuchAlgorithmException, IOException {

		AlgorithmParameters params = AlgorithmParameters.getInstance(alg.getEncryptionAlgorithmName());
		params.init(param);

		return params;
	}
	
	/**
	 * The signing key is fetched from the store by certificate; any failure, a missing key
	 * included, becomes CryptoOperatorException with only the cause's message, so its exception
	 * type is not kept.
	 */
	public Signature getSigner(CertProfile cert, AlgorithmProfile algo) throws CryptoOperatorException {
		try {
			Signature signer = null;
			
			signer = signOper.getSignature(algo);
			signer.initSign(sOper.getPrivateKey(cert));

			return signer;
		}
		catch(Exception e) {
			throw new CryptoOperatorException(" JSSSecureStore error while instantiate signer, " + e.getMessage());
		}
	}
	
	/**
	 * The certificate's public key is passed through the signing operator's retrustedPublicKey
	 * before initVerify; failures are reported with toString, which keeps the cause's class name,
	 * unlike getSigner.
	 */
	public Signature getVerifier(CertProfile cert, AlgorithmProfile algo) throws CryptoOperatorException {
		try {
			Signature verifier = signOper.getSignature(algo);
			PublicKey publ = signOper.retrustedPublicKey(cert.getPublicKey());
			
			verifier.initVerify(publ);

			return verifier;
		}
		catch(Exception e) {
			throw new CryptoOperatorException(" JSSSecureStore error while instantiate verifier, " + e.toString());
		}
	}
	
		
	/**
	 * Picks one of four Cipher.init forms from which of params and rand are null: both null gives
	 * init(key); params only gives init(key, params); rand only gives init(key, rand); both set
	 * gives init(key, params, rand). Without params the cipher may generate its own parameters,
	 * which must then be read from the cipher to decrypt.
	 */
	public Cipher getDataEncryptor(AlgorithmProfile algo, SecretKey key, 
			AlgorithmParameterSpec params, SecureRandom rand) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {		
		
		Cipher cipher = dataCOper.getCipher(algo);
		algo.getEncryptionAlgorithmName();
		
	    if(rand == null) {
	    	
	    	if(params==null) {
	    		cipher.init(Cipher.ENCRYPT_MODE, key);
	    	}
	    	else {
		    	cipher.init(Cipher.ENCRYPT_MODE, key, params);
	    	}
	    	
	    } else {
	    	
	    	if(params==null) {
	    		cipher.init(Cipher.ENCRYPT_MODE, key, rand);
	    	}
	    	else {
	    		cipher.init(Cipher.ENCRYPT_MODE, key, params, rand);
	    	}
	    }
		return cipher;
	}
	
	/**
	 * Parameter priority: an explicit spec wins; otherwise params is converted to a spec by the
	 * data operator, falling back to params itself if that conversion throws; with neither, the
	 * cipher gets the key alone.
	 */
	public Cipher getDataDecryptor(AlgorithmProfile algo, SecretKey key, 
			AlgorithmParameterSpec param, AlgorithmParameters params) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		
		if(param == null && params != null) {
			try {
				param = dataCOper.getParameterSpec(algo, params);
			}
			catch(Exception e) {
				//ignore, the cipher is then initialised with the AlgorithmParameters
				param = null;
			}
		}
			
		Cipher cipher = dataCOper.getCipher(algo);
		if(param == null) {
			if(params != null) {
				cipher.init(Cipher.DECRYPT_MODE, key, params);
			}
			else {
				cipher.init(Cipher.DECRYPT_MODE, key);
			}
		}
		else {
			cipher.init(Cipher.DECRYPT_MODE, key, param);
		}
		return cipher;
	}
		
	/**
	 * Shared by getKeyWrapper and getKeyUnwrapper; wrappingMode goes straight to Cipher.init, so
	 * callers pass Cipher.WRAP_MODE or Cipher.UNWRAP_MODE.
	 */
	public Cipher getKeyCipher(int wrappingMode, AlgorithmProfile wrappingAlgorithm, Key wrappingKey) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		
		Cipher cipher = keyCOper.getCipher(wrappingAlgorithm);
		
		cipher.init(wrappingMode, wrappingKey);

		return cipher;
	}

	/**
	 * This method is for complete CMS(certificate based) encryption.
	 * @param cert
	 */
	public Cipher getKeyWrapper(CertProfile cert) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException, AlgorithmSupportException {
		
		// The certificate's public key is first re-created by the key operator, and its algorithm
		// name (for an RSA key, "RSA") selects the wrap profile from the key operator's table.
		Key key = keyCOper.retrustedPublicKey(cert.getX509Cert().getPublicKey());

		AlgorithmProfile wrapAlg = keyCOper.getSupportAlgorithm().getKeyWrapAlgorithm().findByName(key.getAlgorithm());
		return getKeyCipher(Cipher.WRAP_MODE, wrapAlg, key);		
	}
	
	/**
	 * This is for complete CMS(certificate based) decryption.
	 * Override if necessary.
	 * @param cert
	 */
	public Cipher getKeyUnwrapper(CertProfile cert) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, AlgorithmSupportException, CryptoOperatorException {
		
		try {
			// Uses the recipient's private key from the store and chooses the wrap profile by that
			// key's algorithm name, the same lookup getKeyWrapper makes with the public key, so
			// both sides of one key pair pick the profile under the same name.
			Key key = sOper.getPrivateKey(cert);
	
			AlgorithmProfile wrapAlg = keyCOper.getSupportAlgorithm().getKeyWrapAlgorithm().findByName(key.getAlgorithm());
			return getKeyCipher(Cipher.UNWRAP_MODE, wrapAlg, key);
		}
		catch(SecureStoreFindingFailException e) {
			throw new CryptoOperatorException("Error while finding private key, " + e.getMessage());
		}
	}
	
	/**
	 * Wraps the raw bytes in a spec named by the profile's key algorithm, then passes it through
	 * the data operator's factory so a provider key object is returned; a length or format the
	 * factory rejects raises InvalidKeySpecException.
	 */
	public SecretKey getSecretKey(byte[] key, AlgorithmProfile keyAlgo) throws NoSuchAlgorithmException, InvalidKeySpecException {
		
		SecretKeyFactory skf = dataCOper.getSecretKeyFactory(keyAlgo);				
		SecretKeySpec sks = new SecretKeySpec(key, keyAlgo.getKeyAlgorithmName());
		
		return skf.generateSecret(sks);		
	}
	
	public byte[] hashing(byte[] data, AlgorithmProfile digestAlgo) throws NoSuchAlgorithmException {
		
		// One-shot digest over the whole array, with the digest object taken from the data
		// operator.
		MessageDigest md = dataCOper.getMessageDigest(digestAlgo);
		
		return md.digest(data);
	}
	
	/**
	 * Sign the given digest byte array.
	 * @param digest
	 * @param signingAlgo
	 * @param signerCert
	 * @throws NoSuchAlgorithmException
	 * @throws SecureStoreFindingFailException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public byte[] getSignature(byte[] digest, AlgorithmProfile signingAlgo, CertProfile signerCert) 
	throws NoSuchAlgorithmException, SecureStoreFindingFailException, InvalidKeyException, SignatureException {
		
		// The given bytes are the Signature's message input exactly as passed, so any hashing the
		// signature algorithm does is applied to them; a verifier must pass the same bytes to
		// signatureVerify.
		Signature signer = signOper.getSignature(signingAlgo);		
		signer.initSign(sOper.getPrivateKey(signerCert));
		
		signer.update(digest);
		return signer.sign();
	}
	
	/**
	 * Sign the given original data byte array.
	 * @param data ; will be hashed prior to sign.
	 * @param signingAlgo
	 * @param signerCert
	 * @throws NoSuchAlgorithmException
	 * @throws AlgorithmSupportException
	 * @throws SecureStoreFindingFailException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public byte[] signData(byte[] data, AlgorithmProfile signingAlgo, CertProfile signerCert)
	throws NoSuchAlgorithmException, AlgorithmSupportException, SecureStoreFindingFailException, InvalidKeyException, SignatureException {
				
		// The pre-hash digest is found by the signing profile's digest name; signDataVerify
		// repeats this exact lookup and hash, which is what lets a signature made here verify
		// there.
		byte[] digest = hashing(data, digestAlgos.findByName(signingAlgo.getMessageDigestAlgorithmName()));
			
		return getSignature(digest, signingAlgo, signerCert);
	}
	
	/**
	 * Only a digest failure is converted here; a failed digest-name lookup surfaces as
	 * AlgorithmSupportException.
	 */
	public boolean signDataVerify(byte[] signature, byte[] data, AlgorithmProfile signingAlgo, CertProfile signerCert)
	throws AlgorithmSupportException, CryptoOperatorException {
		try {
			byte[] digest = hashing(data, digestAlgos.findByName(signingAlgo.getMessageDigestAlgorithmName()));
				
			return signatureVerify(signature, digest, signingAlgo, signerCert);
		}
		catch(NoSuchAlgorithmException e) {
			throw new CryptoOperatorException("Message Digesting fail, " + e.getMessage());
		}
	}
	
	/**
	 * A well-formed signature that does not match returns false, but a malformed one makes verify
	 * throw SignatureException, reported as CryptoOperatorException rather than false; key and
	 * algorithm setup errors are converted the same way.
	 */
	public boolean signatureVerify(byte[] signature, byte[] digest, AlgorithmProfile signingAlgo, CertProfile signerCert) 
	throws CryptoOperatorException {
		try {
			Signature verifier = signOper.getSignature(signingAlgo);
			verifier.initVerify(signOper.retrustedPublicKey(signerCert.getPublicKey()));
					
			verifier.update(digest);
			return verifier.verify(signature);
		}
		catch(NoSuchAlgorithmException nsae) {
			throw new CryptoOperatorException("Error while build signature verifier, " + nsae.getMessage());
		} catch (InvalidKeyException ike) {			
			throw new CryptoOperatorException("Error while build signature verifier, " + ike.getMessage());
		} catch (InvalidKeySpecException e) {
			throw new CryptoOperatorException("Error while build signature verifier, " + e.getMessage());
		} catch (SignatureException e) {
			throw new CryptoOperatorException("Signature data not valid, " + e.getMessage());
		}
		
	}

	/**
	 * Checks against the current moment by passing a fresh Calendar to the overload below.
	 */
	public void certificateVerify(CertProfile cert) throws CertificateException, IOException, CertificateInvalidateException 
	{
		Calendar cal = Calendar.getInstance();
		certificateVerify(cert , cal);
	}
	
	/**
	 * Checks run in order and stop at the first failure: validity period at cal's time, issuer
	 * lookup in the store, then the signature against the issuer's public key, each reported as
	 * CertificateInvalidateException. If the store returns null instead of throwing
	 * EntryNotFoundException, the NullPointerException from issuer.getPublicKey is caught by the
	 * last block and reported as not verified.
	 */
	public void certificateVerify(CertProfile cert, Calendar cal) throws CertificateException, IOException, CertificateInvalidateException 
	{		
		X509Certificate xcer = cert.getX509Cert();
		CertProfile issuer = null;
		
		try {
			xcer.checkValidity(cal.getTime());
		}
		catch(Exception e) {
			throw new CertificateInvalidateException("Certificate was not validate in time " + cal.getTime() + " as detail:" + e.toString());
		}		
		try {
			issuer = sOper.getIssuerCertificate(cert);
		}
		catch (EntryNotFoundException e) {
			throw new CertificateInvalidateException("There are no trusted issuer's certificate in store.");
		}		
		try {
			xcer.verify(issuer.getPublicKey());
		}
		catch(Exception e) {
			throw new CertificateInvalidateException("Certificate was not verified, as detail:" + e.toString());
		}		
	}
	
	/**
	 * Return corresponding CertProfile for specified input byte array.
	 * @param bytes
	 * @throws IOException
	 * @throws CertificateException
	 * @throws CertProfileException
	 */
	public CertProfile getCertProfile(byte[] bytes) throws IOException, CertificateException, CertProfileException {
		// Parsing and validation of the bytes are left entirely to CertProfile.getInstance.
		return CertProfile.getInstance(bytes);
	}
	
	/**
	 * Encrypts the data with a newly generated secret key, writes the
	 * cipher text to the given stream and returns the secret key.
	 *  
	 * @param data
	 * @param result
	 * @param alg
	 * @param encryptionPassword
	 * @throws DataEncryptionFailException
	 */
	public SecretKey encryptData(byte[] data, OutputStream result, 
			AlgorithmProfile alg, String encryptionPassword) throws DataEncryptionFailException {
		
		// Generates a new secret key with no password, encrypts in one call and writes only the
		// cipher text to result; the key is returned rather than written, and no cipher parameters
		// are written either, so they must be known separately to decrypt.
		try {
			//1. key generation
			SecretKey skey = dataCOper.genSecretKey(alg, null);
			
			//2. get cipher
			String requiredParamAlgos = dataCOper.getCipherParamSupportAlgos(); 
			AlgorithmParameterSpec param = null;			
			// A substring test: the algorithm's encryption name counts as supported if it occurs
			// anywhere in the operator's list string, and only then is a spec built, where the
			// password is used.
			if(requiredParamAlgos.indexOf(alg.getEncryptionName()) > -1) {			
				param = dataCOper.getParameterSpec(alg, dataCOper.getSecureRandom(), encryptionPassword);
			}
			
			//3. do encrypt
			Cipher cipher = getDataEncryptor(alg, skey, param, null);			
			result.write(cipher.doFinal(data));			
			return skey;
		}
		catch(Exception e) {
			throw new DataEncryptionFailException("SecureOperator", e.getClass().toString(), e.getMessage());				
		}									
	}
	
	/**
	 * Key and parameters come from the caller; with a null param the cipher picks its own, and
	 * they are not returned from here.
	 */
	public byte[] encryptData(byte[] data, 
			AlgorithmProfile encryptionAlgo, SecretKey encryptionKey, AlgorithmParameterSpec param) throws DataEncryptionFailException {
		try {
			//get cipher and do encrypt
			Cipher cipher = getDataEncryptor(encryptionAlgo, encryptionKey, param, null);			
			return cipher.doFinal(data);						
		}
		catch(Exception e) {
			throw new DataEncryptionFailException("SecureOperator", e.getClass().toString(), e.getMessage());				
		}									
	}
		
	/**
	 * Unlike the stream overload, the key is derived with encryptionPassword; the password
	 * overload of decryptData repeats the same genSecretKey and parameter steps, so decryption
	 * works only if the operator yields the same key and parameters for the same password each
	 * time.
	 */
	public byte[] encryptData(byte[] data, AlgorithmProfile alg, String encryptionPassword) 
	throws DataEncryptionFailException {
		
		try {
			//1. key generation
			SecretKey skey = dataCOper.genSecretKey(alg, encryptionPassword);			

			//2. get cipher
			String requiredParamAlgos = dataCOper.getCipherParamSupportAlgos(); 
			AlgorithmParameterSpec param = null;			
			if(requiredParamAlgos.indexOf(alg.getEncryptionName()) > -1) {			
				param = dataCOper.getParameterSpec(alg, dataCOper.getSecureRandom(), encryptionPassword);
			}
			
			//3. do encrypt
			Cipher cipher = getDataEncryptor(alg, skey, param, null);			
			return cipher.doFinal(data);						
		}
		catch(Exception e) {
			throw new DataEncryptionFailException("SecureOperator", e.getClass().toString(), e.getMessage());				
		}					
	}
	
	/**
	 * Mirrors the password encryptData: same key generation and parameter decision, then decrypt
	 * mode; errors are reported with toString, which keeps the cause's class name in the message.
	 */
	public byte[] decryptData(byte[] cipherText, AlgorithmProfile alg, String encryptionPassword) 
	throws DataEncryptionFailException {		
		try {
			//1. key generation
			SecretKey skey = dataCOper.genSecretKey(alg, encryptionPassword);
			
			//2. get cipher
			String requiredParamAlgos = dataCOper.getCipherParamSupportAlgos(); 
			AlgorithmParameterSpec param = null;			
			if(requiredParamAlgos.indexOf(alg.getEncryptionName()) > -1) {			
				param = dataCOper.getParameterSpec(alg, dataCOper.getSecureRandom(), encryptionPassword);
			}
			
			//3. do decrypt
			Cipher cipher = getDataDecryptor(alg, skey, param, null);		
			return cipher.doFinal(cipherText);						
		}
		catch(Exception e) {
			throw new DataEncryptionFailException("SecureOperator", e.getClass().toString(), e.toString());	
		}				
	}
	
	/**
	 * The key is built from raw bytes by the data operator instead of from the password; the
	 * password still feeds the cipher parameters when the algorithm is in the supported list.
	 */
	public byte[] decryptData(byte[] cipherText, byte[] secretKey, AlgorithmProfile alg, String encryptionPassword) 
	throws DataEncryptionFailException {		
		try {			
			//1. key generation
			SecretKey skey = dataCOper.getSecretKey(alg, secretKey);
			
			//2. get cipher
			String requiredParamAlgos = dataCOper.getCipherParamSupportAlgos(); 
			AlgorithmParameterSpec param = null;			
			if(requiredParamAlgos.indexOf(alg.getEncryptionName()) > -1) {			
				param = dataCOper.getParameterSpec(alg, dataCOper.getSecureRandom(), encryptionPassword);
			}
			
			//3. do decrypt
			Cipher cipher = getDataDecryptor(alg, skey, param, null);
			return cipher.doFinal(cipherText);						
		}
		catch(Exception e) {
			throw new DataEncryptionFailException("SecureOperator", e.getClass().toString(), e.toString());	
		}				
	}
	
	/**
	 * Parameters arrive as AlgorithmParameters, so getDataDecryptor first tries to convert them to
	 * a spec; null params decrypts with the key alone. The stack trace is printed before the
	 * exception is wrapped.
	 */
	public byte[] decryptData(byte[] encryptedData, 
			AlgorithmProfile encryptionAlgo, SecretKey encryptionKey, AlgorithmParameters params) throws DataEncryptionFailException {
		try {									

			Cipher cipher = getDataDecryptor(encryptionAlgo, encryptionKey, null, params);			
			return cipher.doFinal(encryptedData);						
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new DataEncryptionFailException("SecureOperator", e.getClass().toString(), e.getMessage());				
		}					
	}
					
	/**
	 * Resolves the recipient's public key and wrap profile through getKeyWrapper, then wraps the
	 * secret key; any failure, an unsupported key algorithm included, becomes
	 * KeyWrappingFailException.
	 */
	public byte[] wrapKey(SecretKey encryptionKey, CertProfile recipientCert) 
	throws KeyWrappingFailException {
		
		try {	
			Cipher keyWrapper = getKeyWrapper(recipientCert);
			return keyWrapper.wrap(encryptionKey);
		}
		catch(Exception e) {
			throw new KeyWrappingFailException("SecureOperator", e.getClass().toString(), e.getMessage());
		}
		
	}
	
	/**
	 * Reverse of wrapKey with the recipient's private key from the store; encryptionAlgo only
	 * gives the key algorithm name of the recovered key, which is unwrapped as a secret key.
	 */
	public SecretKey unwrapKey(byte[] wrappedKey, AlgorithmProfile encryptionAlgo, CertProfile recipientCert) 
	throws KeyWrappingFailException {
		
		try {
			Cipher keyUnwrapper = getKeyUnwrapper(recipientCert);
			SecretKey unwKey = (SecretKey) keyUnwrapper.unwrap(wrappedKey, encryptionAlgo.getKeyAlgorithmName(), Cipher.SECRET_KEY);
			
			return unwKey;
		}
		catch(Exception e){		
			e.printStackTrace();
			throw new KeyWrappingFailException("SecureOperator", e.getClass().toString(), e.getMessage());	
		}
	}	
}
