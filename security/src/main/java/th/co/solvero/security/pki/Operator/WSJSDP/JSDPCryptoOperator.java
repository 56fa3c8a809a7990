/*
 * Adapts a JSDP Token to the CryptoOperation contract by asking the token for a secure random, key
 * pair generator, cipher, key generator, digest or signature mechanism named by the given
 * AlgorithmProfile. The constructor hands a new JSDP provider and JSDPAlgorithm to the base class,
 * then fixes the random-number algorithm once. retrustedPublicKey stores a public key on the token
 * under a "PUBK:" alias and reads it back from the token's key table. Secret keys are built
 * locally rather than on the token, and the support-list getters return fixed comma-separated
 * names.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import com.entegrity.jsdp.security.provider.JSDP;
import com.entegrity.jsdp.security.token.Token;
import com.entegrity.jsdp.utils.ByteBuffer;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Operation.CryptoOperation;
import th.co.solvero.security.pki.Operation.KeyGenerateFailException;
import th.co.solvero.security.pki.Operator.CryptoOperator;

public class JSDPCryptoOperator extends CryptoOperator implements CryptoOperation , JSDPSpec {
	private AlgorithmProfile prngAlgo;
	private Token token;
	protected JSDPCryptoOperator(Token token){
		super(new JSDP(),new JSDPAlgorithm());
		this.token=token;
		// The first supported secure-random entry is captured here, so every getSecureRandom call
		// uses that same algorithm.
		this.prngAlgo=(AlgorithmProfile)getSupportAlgorithm().getSecureRandomAlgorithm().get(0);
	}
	public SecureRandom getSecureRandom() throws NoSuchAlgorithmException {
		return this.token.newSecureRandomMechanism(this.prngAlgo.getAlgorithmName());
	}
	public KeyPairGenerator getKeyPairGenerator(AlgorithmProfile algo) throws NoSuchAlgorithmException {
		
		return this.token.newKeyPairGeneratorMechanism(algo.getAlgorithmName(),true);
	}
	public Cipher getCipher(AlgorithmProfile transformers) throws NoSuchAlgorithmException, NoSuchPaddingException {
		
		return this.token.newEncryptionMechanism(transformers.getTransform());
	}

	public KeyGenerator getKeyGenerator(AlgorithmProfile algo) throws NoSuchAlgorithmException {
		
		// Unlike the other factories, this one passes the key algorithm name rather than the full
		// algorithm name.
		return this.token.newKeyGeneratorMechanism(algo.getKeyAlgorithmName(),false,true);
	}

	public MessageDigest getMessageDigest(AlgorithmProfile digestAlgo) throws NoSuchAlgorithmException {
		
		return this.token.newDigestMechanism(digestAlgo.getMessageDigestAlgorithmName());
	}

	public Signature getSignature(AlgorithmProfile algo) throws NoSuchAlgorithmException {
		
		return this.token.newSignatureMechanism(algo.getAlgorithmName());
	}
	public PublicKey retrustedPublicKey(PublicKey publ) throws NoSuchAlgorithmException,
	InvalidKeySpecException {
		// The alias is "PUBK:" followed by the hex of the key id the token computes for publ, so
		// the store and the lookup below use the same name.
		String publKeyId=PUBLICKEY_TAG+ByteBuffer.toHex(this.token.calculateKeyId(publ));
		try{
			// A store failure is tolerated only when its message contains the alias-present text;
			// then the key is still looked up by alias below.
			try{
				this.token.store(publKeyId,publ,true,true,true);
			}catch(Exception e){
				String msg=e.toString();
				// toString() begins with the exception class name, so the text is searched for
				// anywhere in it.
				if(msg.indexOf("Key alias already present")<0)
					throw new InvalidKeySpecException("Error while import for trusted key,"+e.toString());
			}
			Hashtable tbl=this.token.getKeys();
			// Hashtable.get returns null when nothing is held under the alias, so the caller can
			// receive null.
			return (PublicKey)tbl.get(publKeyId);
		}catch(Exception e){
			// Any failure is wrapped here, including the InvalidKeySpecException thrown above, so
			// that message gains a second prefix.
			throw new InvalidKeySpecException("Error while retrust key,"+e.toString());
		}
	}
	public SecretKey getSecretKey(AlgorithmProfile algorithm, byte[] key)
	throws NoSuchAlgorithmException, KeyGenerateFailException {
		// The key bytes are used as given; SecretKeySpec throws IllegalArgumentException when they
		// are null or empty.
		SecretKeySpec sks=new SecretKeySpec(key,algorithm.getKeyAlgorithmName());
		return sks;
	}
	
	/**
	 * These are plain comma-separated names with no spaces, for example "DES_CBC" and "AES_CBC".
	 */
	public String getCipherParamSupportAlgos() {
		return "DES_CBC,DESede_CBC,RC2,AES_CBC";
	}
	public String getKeySpecSupportAlgos() {
		return "--";
	}
	public String getSecretKeyFactorySupportAlgos() {
		return "--";
	}
	public String getKeyGeneratorSupportAlgos() {
		return "AES,DES,DESede,RC4";
	}
	public String getKeyGenParamSupportAlgos() {
		return "AES,RC4";
	}
}
