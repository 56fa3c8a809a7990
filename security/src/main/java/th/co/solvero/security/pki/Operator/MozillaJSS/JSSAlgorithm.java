/*
 * Builds the table of algorithms this program offers through Mozilla JSS, grouped into eleven
 * named sets such as message digest, cipher, password-based encryption, key generation, signature
 * and secure random. The order of names in the inherited types list fixes each set's slot in the
 * set array, and every later lookup goes through types.indexOf to find that slot. Each entry is an
 * AlgorithmProfile holding an OID constant, a primary name and, for some entries, a third string.
 * The signature and random-generator names here are the same strings that JSSCryptoOperator
 * registers or selects on its provider.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSetName;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.OIDs;

/**
 * Everything is filled in the constructor, so a new instance is complete and needs no further
 * setup calls.
 */
public class JSSAlgorithm extends AlgorithmSupportTable  {
	public JSSAlgorithm(){
		// The label passed to the base class names this table; it is a plain string and is not
		// checked against the library actually loaded.
		super("Mozilla-JSS V 3.9");
		// adding supported algorithm set types
		types.add(AlgorithmSetName.MESSAGE_DIGEST);					//   0	
		types.add(AlgorithmSetName.ENCRYPTION_ALGO);				//	 1
		types.add(AlgorithmSetName.ENCRYPT_SYMETRIC);				//   2
		types.add(AlgorithmSetName.ENCRYPT_ASYMETRIC);			    //	 3
		types.add(AlgorithmSetName.PASSWORD_BASE_ENCRYPTION);		//   4
		types.add(AlgorithmSetName.SECRET_KEY_ALGO);				//	 5
		types.add(AlgorithmSetName.KEY_GEN_ALGO);					//	 6
		types.add(AlgorithmSetName.KEY_PAIR_ALGO);				    //	 7
		types.add(AlgorithmSetName.KEY_WRAP_ALGO);				    //	 8
		types.add(AlgorithmSetName.SIGNATURE_ALGO);				    //	 9
		types.add(AlgorithmSetName.SECURE_RANDOM);				    //	 10
		
		// Sized after all names are added, so set[i] pairs with types.get(i); this must run before
		// any addAlgorithm call, or set would be null.
		set = new AlgorithmSet[types.size()];
		for ( int  i = 0 ; i < types.size() ; i++ )
			set[i] = new AlgorithmSet((AlgorithmSetName)types.get(i));

		// adding supported algorithm
		/*   Message Digest  */
		int idx = types.indexOf(AlgorithmSetName.MESSAGE_DIGEST);
		// Every idx below comes from indexOf on a name added above; a name left out of types would
		// give -1 and an ArrayIndexOutOfBoundsException here.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.SHA1,"SHA1","SHA-1:SHA:SHA1"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.MD2,"MD2"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.MD5,"MD5"));
		/*  Encryption  */
		idx = types.indexOf(AlgorithmSetName.ENCRYPTION_ALGO);
		// Besides plain algorithm names, this set also holds the mode-and-padding cipher entries
		// that the symmetric set repeats below.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption,"RSA"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption,"DSA"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES,"DES"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DESede,"DESede"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.AES,"AES"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.RC4,"RC4"));
		// RC2 has no OID of its own here and uses OIDs.notDefine, the same constant later shared
		// by PBAHmacSHA1.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.notDefine,"RC2"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC_pad,"DES_CBC_PKCS5Padding","DES/CBC/PKCS5Padding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_ECB,"DES_ECB","DES/ECB/NoPadding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC,"DES_CBC","DES/CBC/NoPadding"));

		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC_pad,"DESede_CBC_PKCSPadding","DESede/CBC/PKCS5Padding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3ECB,"DESede_ECB","DESede/ECB/NoPadding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC,"DESede_CBC","DESede/CBC/NoPadding"));

		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.AES_256CBC_Pad,"AES_CBC256_PKCS5Padding","AES/CBC256/PKCS5Padding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.RC2_CBC_PAD,"RC2_CBC_PKCS5Padding","RC2/CBC/PKCS5Padding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption,"RSA"));

		
		/*  Symmetric Encryption  */
		idx = types.indexOf(AlgorithmSetName.ENCRYPT_SYMETRIC);
		// Same cipher entries, with the same OIDs and names as in the encryption set, kept in a
		// separate set so callers can ask only for symmetric ciphers.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC_pad,"DES_CBC_PKCS5Padding","DES/CBC/PKCS5Padding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_ECB,"DES_ECB","DES/ECB/NoPadding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC,"DES_CBC","DES/CBC/NoPadding"));

		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC_pad,"DESede_CBC_PKCSPadding","DESede/CBC/PKCS5Padding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3ECB,"DESede_ECB","DESede/ECB/NoPadding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC,"DESede_CBC","DESede/CBC/NoPadding"));

		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.AES_256CBC_Pad,"AES_CBC256_PKCS5Padding","AES/CBC256/PKCS5Padding"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.RC2_CBC_PAD,"RC2_CBC_PKCS5Padding","RC2/CBC/PKCS5Padding"));

		idx = types.indexOf(AlgorithmSetName.ENCRYPT_ASYMETRIC);
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption,"RSA"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption,"DSA"));
		
		/*  Password Encryption  */
		idx = types.indexOf(AlgorithmSetName.PASSWORD_BASE_ENCRYPTION);
		// Each entry pairs a PBE OID with a long name and a slash-separated string listing digest,
		// cipher, key size where given, and mode.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithMD2AndDES_CBC,"PBEWithMD2AndDESCBC","PBE/MD2/DES/CBC"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithMD5AndDES_CBC,"PBEWithMD5AndDESCBC","PBE/MD5/DES/CBC"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndDES_CBC,"PBEWithSHA1AndDESCBC","PBE/SHA1/DES/CBC"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndDES3_CBC,"PBEWithSHA1AndDESedeCBC","PBE/SHA1/DESEDE/CBC"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC2128_CBC,"PBEWithSHA1And128RC2CBC","PBE/SHA1/RC2/128/CBC"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC240_CBC,"PBEWithSHA1And40RC2CBC","PBE/SHA1/RC2/40/CBC"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC4128,"PBEWithSHA1And128RC4","PBE/SHA1/RC4/128"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC440,"PBEWithSHA1And40RC4","PBE/SHA1/RC4/40"));
		
	
		
		/*  Secret Key Factory   */
		idx = types.indexOf(AlgorithmSetName.SECRET_KEY_ALGO);
		// These names match the list returned by
		// JSSCryptoOperator.getSecretKeyFactorySupportAlgos, plus RC2.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.AES,"AES"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES,"DES"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DESede,"DESede"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.notDefine,"RC2"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.RC4,"RC4"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.notDefine,"PBAHmacSHA1"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithMD5AndDES_CBC,"PBEWithMD5AndDES"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndDES_CBC,"PBEWithSHA1AndDES"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndDES3_CBC,"PBEWithSHA1AndDESede"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC4128,"PBEWithSHA1And128RC4"));
		
		/*  Key Generator   */
		idx = types.indexOf(AlgorithmSetName.KEY_GEN_ALGO);
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.AES,"AES"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES,"DES"));
		// Only DESede carries a third string in this set; the others are registered with OID and
		// name only.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DESede,"DESede","DES3/DESEDE"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.notDefine,"RC2"));

		/*  Key Pair Generator   */
		idx = types.indexOf(AlgorithmSetName.KEY_PAIR_ALGO);
		// JSSCSRGenerator reads its key algorithms from this table through getKeyPairAlgorithm.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption, "RSA"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption, "DSA"));
	
		/*  Key Wrapping  */
		idx = types.indexOf(AlgorithmSetName.KEY_WRAP_ALGO);
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption, "RSA"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption, "DSA"));

		/*  Signature */
		idx = types.indexOf(AlgorithmSetName.SIGNATURE_ALGO);
		// SHA1withRSA and DSAwithSHA1 are the names JSSCryptoOperator.withSHA1 registers on the
		// provider, so lookups by these names can find an implementation.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaWithSHA1, "SHA1withRSA","RSA/SHA1/SHA-1"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaWithMD5, "MD5withRSA","RSA/MD5"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaWithMD2, "MD2withRSA","RSA/MD2"));
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaWithSHA1, "DSAwithSHA1","DSA/SHA1/SHA-1"));
		
		/*  Secure Random */
		idx = types.indexOf(AlgorithmSetName.SECURE_RANDOM);
		// PKCS11PRNG is the same name JSSCryptoOperator sets as prngName.
		set[idx].addAlgorithm(new AlgorithmProfile(OIDs.PRNG_JSS_PKCS11, "PKCS11PRNG"));
		
	}
	
	/**
	 * Wraps a dotted OID string, for example one of the OIDs constants, in a JSS
	 * AlgorithmIdentifier built without parameters.
	 */
	public static AlgorithmIdentifier getAlgoID(String oid){
		return new AlgorithmIdentifier( new OBJECT_IDENTIFIER(oid));
	}
	
}
