/*
 * Declares a factory for JCA and JCE engines. Each getter takes an AlgorithmProfile and returns
 * the matching key pair generator, parameters, digest, key generator, key factory, cipher or
 * signature, and reports an unsupported algorithm with NoSuchAlgorithmException. Because it
 * extends AlgorithmOperation, an implementer also supplies the algorithm tables that those
 * profiles come from.
 */
package th.co.solvero.security.pki.Operation;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;

public interface CryptoOperation extends AlgorithmOperation {
	/**
	 * Provider that the engines are drawn from.
	 */
	Provider getSecureProvider();

	KeyPairGenerator getKeyPairGenerator(AlgorithmProfile algorithm)
		throws NoSuchAlgorithmException;

	AlgorithmParameters getAlgorithmParameters(AlgorithmProfile algorithm)
		throws NoSuchAlgorithmException;

	MessageDigest getMessageDigest(AlgorithmProfile algorithm)
		throws NoSuchAlgorithmException;

	SecureRandom getSecureRandom() throws NoSuchAlgorithmException;

	KeyGenerator getKeyGenerator(AlgorithmProfile algorithm)
		throws NoSuchAlgorithmException;

	KeyFactory getKeyFactory(AlgorithmProfile algorithm)throws NoSuchAlgorithmException;

	SecretKeyFactory getSecretKeyFactory(AlgorithmProfile algorithm)throws NoSuchAlgorithmException;

	Cipher getCipher(AlgorithmProfile algorithm)
		throws NoSuchAlgorithmException, NoSuchPaddingException;

	Signature getSignature(AlgorithmProfile algorithm)
		throws NoSuchAlgorithmException;

	PublicKey retrustedPublicKey(java.security.PublicKey key)
		throws NoSuchAlgorithmException, InvalidKeySpecException;

	/**
	 * These methods return text listings of the algorithms that each engine type supports.
	 */
	String getCipherParamSupportAlgos();

	String getKeyGeneratorSupportAlgos();

	String getKeyGenParamSupportAlgos();

	String getSecretKeyFactorySupportAlgos();

	String getKeySpecSupportAlgos();

	String getKeyFactorySupportAlgos();
	
	/**
	 * Secret key creation reports failure as KeyGenerateFailException; getSecretKey builds a key
	 * from raw key bytes and can also reject the algorithm with NoSuchAlgorithmException.
	 */
	SecretKey genSecretKey(AlgorithmProfile algorithm,String algorithmName)
		throws KeyGenerateFailException;

	SecretKey getSecretKey(AlgorithmProfile algorithm,byte[] key)
		throws NoSuchAlgorithmException,KeyGenerateFailException;
}
