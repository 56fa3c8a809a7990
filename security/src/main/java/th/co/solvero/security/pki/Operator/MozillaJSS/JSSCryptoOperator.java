/*
 * Crypto operator backed by a JSS security provider and a JSSAlgorithm support table, with the
 * PKCS11PRNG random generator selected. Before the provider reaches the base class, SHA-1 digest
 * and signature entries are put on it so the table's names resolve. The remaining methods rebuild
 * public keys through that provider and return fixed comma-separated lists of supported algorithm
 * names.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.JSSProvider;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Operation.CryptoOperation;
import th.co.solvero.security.pki.Operator.CryptoOperator;

public class JSSCryptoOperator extends CryptoOperator implements CryptoOperation {
	protected CryptoManager cryptoManager;
	/**
	 * The CryptoManager is only stored here; the provider is created fresh for each operator.
	 */
	public JSSCryptoOperator(CryptoManager manager, AlgorithmSupportTable algos){
		super(withSHA1(new JSSProvider()),algos);
		cryptoManager = manager;

		// Matches the SECURE_RANDOM entry in JSSAlgorithm.
		prngName = "PKCS11PRNG";
	}
	
	/**
	 * JSS 5 no longer lists its SHA-1 digest and signatures, which the algorithm table still names.
	 */
	static Provider withSHA1(Provider jss) {
		String spi = "org.mozilla.jss.provider.java.security.";
		jss.put("MessageDigest.SHA1", spi + "JSSMessageDigestSpi$SHA1");
		jss.put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
		jss.put("Signature.SHA1withRSA", spi + "JSSSignatureSpi$SHA1RSA");
		jss.put("Signature.DSAwithSHA1", spi + "JSSSignatureSpi$DSA");
		return jss;
	}
	
	/**
	 * Convenience overload that uses the default JSSAlgorithm table.
	 */
	public JSSCryptoOperator(CryptoManager manager){
		this(manager, new JSSAlgorithm());
	}
	
	/**
	 * Re-creates the key from its X.509 encoding through this operator's provider, so the result
	 * is an instance from that provider whatever its origin.
	 */
	public PublicKey retrustedPublicKey(PublicKey publ) throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory kf = KeyFactory.getInstance(publ.getAlgorithm(),getSecureProvider());
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publ.getEncoded());
		return kf.generatePublic(keySpec);
	}

	public String getCipherParamSupportAlgos() {
		return "DES_CBC,DESede_CBC,RC2_CBC,AES_CBC";
	}

	public String getKeySpecSupportAlgos() {
		return "PBEWithMD5AndDES ,PBEWithSHA1AndDES,PBEWithSHA1AndDESede,PBEWithSHA1And128RC4";
	}

	public String getKeyFactorySupportAlgos() {
		return "AES,DES,DESede,RC4";
	}

	public String getKeyGeneratorSupportAlgos() {
		// "--" marks that no algorithms are listed for this category.
		return "--";
	}

	public String getKeyGenParamSupportAlgos() {
		return "--";
	}

	public String getSecretKeyFactorySupportAlgos(){
		return   	  "AES,DES,DESede,RC4,PBAHmacSHA1"
					   +",PBEWithMD5AndDES"
					   +",PBEWithSHA1AndDES,PBEWithSHA1AndDESede,PBEWithSHA1And128RC4";
	}
	
}
