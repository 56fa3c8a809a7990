/*
 * Hands out JCA/JCE engine objects (ciphers, digests, signatures, key generators and factories,
 * random sources) bound to the provider given at construction, taking algorithm names from an
 * AlgorithmProfile. Fixed comma-separated name lists state which key algorithms each key-building
 * route accepts. genSecretKey tests a profile's key algorithm name against those lists in a set
 * order to choose a key generator, a secret key factory, raw password bytes or a random key.
 * Failures during key building are wrapped in KeyGenerateFailException carrying the provider's
 * name.
 */
package th.co.solvero.security.pki.Operator;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Operation.CryptoOperation;
import th.co.solvero.security.pki.Operation.KeyGenerateFailException;

public class CryptoOperator extends AlgorithmOperator implements CryptoOperation
{

	/**
	 * Passed to every getInstance call here, so lookups stay with this provider instead of
	 * searching the other installed ones.
	 */
	private Provider secureProvider;
	/**
	 * Protected so subclasses can pick another PRNG; getSecureRandom throws
	 * NoSuchAlgorithmException if the provider has none under this name.
	 */
	protected String prngName = "SHA1PRNG";

	public CryptoOperator(Provider provider, AlgorithmSupportTable algoTable) {
		super(algoTable);
		this.secureProvider = provider;
	}
	
	public Provider getSecureProvider()
	{
		return secureProvider;
	}
	
	public AlgorithmParameters getAlgorithmParameters(AlgorithmProfile algo)
			throws NoSuchAlgorithmException {
		return AlgorithmParameters.getInstance(algo.getKeyAlgorithmName(),secureProvider);
	}

	public KeyPairGenerator getKeyPairGenerator(AlgorithmProfile algo)
			throws NoSuchAlgorithmException {
		return KeyPairGenerator.getInstance(algo.getAlgorithmName(),secureProvider);
	}

	public MessageDigest getMessageDigest(AlgorithmProfile algo)
			throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algo.getMessageDigestAlgorithmName(),secureProvider);
	}

	public SecureRandom getSecureRandom() throws NoSuchAlgorithmException {
		return SecureRandom.getInstance(prngName,secureProvider);
	}

	public KeyGenerator getKeyGenerator(AlgorithmProfile algo)
			throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance(algo.getKeyAlgorithmName(), secureProvider);
	}

	public KeyFactory getKeyFactory(AlgorithmProfile algo)
			throws NoSuchAlgorithmException {
		return KeyFactory.getInstance(algo.getKeyAlgorithmName(), secureProvider);
	}

	public SecretKeyFactory getSecretKeyFactory(AlgorithmProfile algo)
			throws NoSuchAlgorithmException {
		return SecretKeyFactory.getInstance(algo.getKeyAlgorithmName(), secureProvider);
	}

	/**
	 * Uses the profile's full transformation string, so mode and padding come from the profile
	 * rather than the key algorithm name.
	 */
	public Cipher getCipher(AlgorithmProfile algo)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance(algo.getTransform(), secureProvider);
	}

	public Signature getSignature(AlgorithmProfile algo)
			throws NoSuchAlgorithmException {
		return Signature.getInstance(algo.getAlgorithmName(), secureProvider);
	}

	/**
	 * Hands back the same key object; no conversion through the provider's key factory happens
	 * here.
	 */
	public PublicKey retrustedPublicKey(PublicKey publ)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		return publ;
	}

	/**
	 * These lists are searched with indexOf, which is substring matching: a name such as "ES" is
	 * reported as found because it occurs inside "DES".
	 */
	public String getKeySpecSupportAlgos()
	{
		return "DES,PBE";
	}
	public String getCipherParamSupportAlgos()
	{
		return "RC2,RC5,DES,DESede";
	}
	
	public String getKeyFactorySupportAlgos()
	{
		return "PBE,DES";
	}
	
	public String getKeyGeneratorSupportAlgos()
	{
		return "PBE,RC2,RC5,DES,DESede";
	}
	
	public String getSecretKeyFactorySupportAlgos()
	{
		return "PBE,RC2,RC5,DES,DESede";
	}
	
	public String getKeyGenParamSupportAlgos()
	{
		return  "PBE,RC2,RC5,DES,DESede";
	}
	
	public SecretKey genSecretKey(AlgorithmProfile alg, String password)
	throws KeyGenerateFailException
	{
		String keyFactSupport = getSecretKeyFactorySupportAlgos();
		getKeySpecSupportAlgos();
		String keyGenSupport = getKeyGeneratorSupportAlgos();
		String keyGenParamSupport = getKeyGenParamSupportAlgos();
		String keyAlgName = alg.getKeyAlgorithmName();

		try {
			SecretKey key = null;
			SecureRandom srand = getSecureRandom();
			if (keyGenSupport.indexOf(keyAlgName) > -1) {
				KeyGenerator keyGen = getKeyGenerator(alg);
				// getParameterSpec and getKeyStrength come from AlgorithmOperator; a null spec
				// skips init, so the generator falls back to the provider's defaults.
				if (keyGenParamSupport.indexOf(keyAlgName) > -1) {
					AlgorithmParameterSpec paramSpec = getParameterSpec(alg, srand, password);
					if (paramSpec != null)
						keyGen.init(paramSpec);
				} else {
					keyGen.init(getKeyStrength(alg));
				}
				key = keyGen.generateKey();
			} else if (keyFactSupport.indexOf(keyAlgName) > -1) {
				KeySpec keySpec = genSecretKeySpec(alg, srand, password);
				SecretKeyFactory keyFact = getSecretKeyFactory(alg);
				key = keyFact.generateSecret(keySpec);
			} else if (password != null) {
				SecretKeySpec sks = new SecretKeySpec(password.getBytes(),
						alg.getKeyAlgorithmName());
				key = sks;
			} else {
				KeyGenerator keyGen = getKeyGenerator(alg);
				keyGen.init(getKeyStrength(alg), srand);
				key = keyGen.generateKey();
			}
			// A null key drops through to the "not in support list" exception below.
			if (key != null)
				return key;
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyGenerateFailException(getSecureProvider().getName(),e.toString());
		}
		
		throw new KeyGenerateFailException(getSecureProvider().getName(),keyAlgName + "  not in support list");
	}
	
	/**
	 * Builds a secret key of the given algorithm from raw key bytes.
	 */
	public SecretKey getSecretKey(AlgorithmProfile algorithm, byte[] key)
	    throws NoSuchAlgorithmException
	, KeyGenerateFailException
	{
		// Looked up outside the try, so an unknown algorithm surfaces as NoSuchAlgorithmException,
		// while a key the factory rejects becomes KeyGenerateFailException.
		SecretKeyFactory skf = getSecretKeyFactory(algorithm);
		// SecretKeySpec throws IllegalArgumentException for a null or empty byte array, and that
		// is not wrapped either.
		SecretKeySpec sks = new SecretKeySpec(key, algorithm.getKeyAlgorithmName());		
		try {
			return skf.generateSecret(sks);
		} catch (Exception e) {
			throw new KeyGenerateFailException(getSecureProvider().getName(),e.getMessage());
		}
	}
}
