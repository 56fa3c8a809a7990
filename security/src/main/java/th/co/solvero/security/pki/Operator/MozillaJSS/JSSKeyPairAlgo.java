/*
 * Describes a JSS key-pair type (RSA, DSA or Diffie-Hellman) by bundling its name, JSS
 * KeyPairAlgorithm, AlgorithmIdentifier and private-key type. The private constructor derives all
 * three values from the name, matching it case-insensitively. getInstance checks the name before
 * building, and the public constructor copies the fields of an existing instance.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.crypto.KeyPairAlgorithm;
import org.mozilla.jss.crypto.PrivateKey;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.KeyTypeNotSupportException;
import th.co.solvero.security.pki.OIDs;

public class JSSKeyPairAlgo {
	public static  JSSKeyPairAlgo RSA = new JSSKeyPairAlgo("rsa");
	public static  JSSKeyPairAlgo DSA = new JSSKeyPairAlgo("dsa");
	public static  JSSKeyPairAlgo DH  = new JSSKeyPairAlgo("DiffieHellman");

	private String keyType = "rsa";
	private KeyPairAlgorithm algo;
	private AlgorithmIdentifier ai;
	private PrivateKey.Type pkType;
	
	/**
	 * Copies references to the other instance's identifier and algorithm objects rather than
	 * building new ones.
	 */
	public JSSKeyPairAlgo(JSSKeyPairAlgo kType){
		keyType = kType.toString();
		ai = kType.getAlgoIdentifier();
		pkType = kType.getPKType();
		algo =  kType.getKeyPairAlgorithm();
	}
	
	public String toString(){
		return keyType;
	}
	
	public static JSSKeyPairAlgo getInstance(String typeName) throws KeyTypeNotSupportException {
		// The upper-cased name must occur within the text "RSA,DSA,DH"; otherwise
		// KeyTypeNotSupportException is thrown.
		if ( "RSA,DSA,DH".indexOf(typeName.toUpperCase()) < 0  )
			throw new KeyTypeNotSupportException(typeName);
		return new JSSKeyPairAlgo(typeName);
	}
	
	public AlgorithmIdentifier getAlgoIdentifier(){ return ai;}
	public PrivateKey.Type getPKType(){ return pkType;}
	/**
	 * Accepts "rsa", "dsa", "DiffieHellman" or "dh" in any case; any other name returns null.
	 */
	public static PrivateKey.Type getPrivateKeyType(String type){
		if ( type.equalsIgnoreCase("rsa")) return PrivateKey.RSA;
		if ( type.equalsIgnoreCase("dsa")) return PrivateKey.DSA;
		if ( type.equalsIgnoreCase("DiffieHellman")  ||  type.equalsIgnoreCase("dh") ) return PrivateKey.DiffieHellman;
		return null;
	}
	
	private JSSKeyPairAlgo(String keyType){
		this.keyType = keyType;
		if ( keyType.equalsIgnoreCase("rsa")){
			algo = KeyPairAlgorithm.RSA;
			ai = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(OIDs.rsaEncryption));
			pkType = PrivateKey.RSA;
		}
		else if ( this.keyType.equalsIgnoreCase("dsa")){
			algo = KeyPairAlgorithm.DSA;
			ai = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(OIDs.DSA));
			pkType = PrivateKey.DSA;
		}
		else if ( this.keyType.equalsIgnoreCase("DiffieHellman") || this.keyType.equalsIgnoreCase("dh")){
			ai = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(OIDs.dhEncryption));
			pkType = PrivateKey.DiffieHellman;
		}
	}
	
	public  KeyPairAlgorithm 	getKeyPairAlgorithm(){ return algo;}
 }
