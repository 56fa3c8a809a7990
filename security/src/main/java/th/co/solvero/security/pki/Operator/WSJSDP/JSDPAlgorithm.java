/*
 * Builds a fixed table of the algorithms this operator offers, grouped by kind. The constructor
 * adds eleven set names to the inherited types list and creates one AlgorithmSet per entry in a
 * parallel array. It then fills each set with AlgorithmProfile entries, each pairing an OID from
 * OIDs with a name and sometimes a further string. Callers read the finished table through
 * AlgorithmSupportTable.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSetName;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.OIDs;

public class JSDPAlgorithm extends AlgorithmSupportTable
{
   public JSDPAlgorithm()
   {
	super("JSDP V12.111");

	// The order of these adds fixes each set's index in set; the indexOf lookups below follow
	// whatever order is used here.
	types.add(AlgorithmSetName.MESSAGE_DIGEST);
	types.add(AlgorithmSetName.ENCRYPTION_ALGO);
	types.add(AlgorithmSetName.ENCRYPT_SYMETRIC);
	types.add(AlgorithmSetName.ENCRYPT_ASYMETRIC);
	types.add(AlgorithmSetName.PASSWORD_BASE_ENCRYPTION);
	types.add(AlgorithmSetName.SECRET_KEY_ALGO);
	types.add(AlgorithmSetName.KEY_GEN_ALGO);
	types.add(AlgorithmSetName.KEY_PAIR_ALGO);
	types.add(AlgorithmSetName.KEY_WRAP_ALGO);
	types.add(AlgorithmSetName.SIGNATURE_ALGO);
	types.add(AlgorithmSetName.SECURE_RANDOM);

	// set is parallel to types: set[i] is the AlgorithmSet for types.get(i).
	set=new AlgorithmSet[types.size()];
	for(int i=0;i<types.size();i++)
	   set[i]=new AlgorithmSet((AlgorithmSetName)types.get(i));

   // Each lookup names an entry added above, so indexOf never gives -1 here; a name looked up
   // without being added would make set[idx] throw ArrayIndexOutOfBoundsException.
   int idx=types.indexOf(AlgorithmSetName.MESSAGE_DIGEST);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.MD5,"MD5"));
	// The three-argument form carries an extra string; for SHA1 it holds several names separated
	// by colons.
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.SHA1,"SHA","SHA-1:SHA:SHA1:SHA1-HMAC"));

   // Ten profiles: the RSA and DSA key types, the bare DES and DESede names, and six DES and
   // DESede cipher settings with mode and padding strings.
   idx=types.indexOf(AlgorithmSetName.ENCRYPTION_ALGO);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption,"RSA"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption,"DSA"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES,"DES"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DESede,"DESede"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_ECB,"DES_ECB","DES/ECB/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC,"DES_CBC","DES/CBC/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC_pad,"DES_CBC_PKCS5Padding","DES/CBC/PKCS5Padding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3ECB,"DESede_ECB","DESede/ECB/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC,"DESede_CBC","DESede/CBC/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC_pad,"DESede_CBC_PKCSPadding","DESede/CBC/PKCS5Padding"));

   // The same six DES and DESede cipher profiles as above, built as new objects, so this set holds
   // only those six ciphers.
   idx=types.indexOf(AlgorithmSetName.ENCRYPT_SYMETRIC);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_ECB,"DES_ECB","DES/ECB/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC,"DES_CBC","DES/CBC/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_CBC_pad,"DES_CBC_PKCS5Padding","DES/CBC/PKCS5Padding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3ECB,"DESede_ECB","DESede/ECB/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC,"DESede_CBC","DESede/CBC/NoPadding"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES_3CBC_pad,"DESede_CBC_PKCSPadding","DESede/CBC/PKCS5Padding"));

   idx=types.indexOf(AlgorithmSetName.ENCRYPT_ASYMETRIC);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption,"RSA"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption,"DSA"));

   // Eight password based profiles, each with a slash separated second string.
   idx=types.indexOf(AlgorithmSetName.PASSWORD_BASE_ENCRYPTION);
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithMD2AndDES_CBC,"PBEWithMD2AndDESCBC","PBE/MD2/DES/CBC"));
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithMD5AndDES_CBC,"PBEWithMD5AndDESCBC","PBE/MD5/DES/CBC"));
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndDES_CBC,"PBEWithSHA1AndDESCBC","PBE/SHA1/DES/CBC"));
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndDES3_CBC,"PBEWithSHA1AndDESedeCBC","PBE/SHA1/DESEDE/CBC"));
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC2128_CBC,"PBEWithSHA1And128RC2CBC","PBE/SHA1/RC2/128/CBC"));
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC240_CBC,"PBEWithSHA1And40RC2CBC","PBE/SHA1/RC2/40/CBC"));
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC4128,"PBEWithSHA1And128RC4","PBE/SHA1/RC4/128"));
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.pbeWithSHA1AndRC440,"PBEWithSHA1And40RC4","PBE/SHA1/RC4/40"));

   idx=types.indexOf(AlgorithmSetName.SECRET_KEY_ALGO);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES,"DES"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DESede,"DESede"));

	// Unlike the SECRET_KEY_ALGO set, the DESede entry here carries an extra string.
	idx=types.indexOf(AlgorithmSetName.KEY_GEN_ALGO);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DES,"DES"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.DESede,"DESede","DES3/DESEDE"));

	idx=types.indexOf(AlgorithmSetName.KEY_PAIR_ALGO);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption,"RSA"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption,"DSA"));

   idx=types.indexOf(AlgorithmSetName.KEY_WRAP_ALGO);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaEncryption,"RSA"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.dsaEncryption,"DSA"));

   // Two signature profiles, SHA1 and MD5 each paired with RSA.
   idx=types.indexOf(AlgorithmSetName.SIGNATURE_ALGO);
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaWithSHA1,"SHA1WithRSA","RSA/SHA"));
	set[idx].addAlgorithm(new AlgorithmProfile(OIDs.rsaWithMD5,"MD5WithRSA","RSA/MD5"));

	// A single entry, so this set has one profile.
	idx=types.indexOf(AlgorithmSetName.SECURE_RANDOM);
   set[idx].addAlgorithm(new AlgorithmProfile(OIDs.PRNG_JSS_PKCS11,"PKCS11PRNG"));
   }
}
