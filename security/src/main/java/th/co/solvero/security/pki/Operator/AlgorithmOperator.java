/*
 * Answers algorithm questions for a crypto layer. Lookups resolve names or OIDs to
 * AlgorithmProfile entries in a shared AlgorithmSupportTable, and a group of name-keyed tables
 * give key strength in bits, block and salt sizes in bytes, and allowed key sizes. The parameter
 * and key spec builders read those tables to size salts, IVs and key material, so changing a table
 * shifts the output of every builder that calls it. The random-based builders reseed the caller's
 * SecureRandom before drawing bytes, and they check PBE profiles before any cipher name.
 */
package th.co.solvero.security.pki.Operator;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSPEC;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSetName;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Utils;

/**
 * Implements AlgorithmSPEC over a table the caller supplies; besides that table an instance holds
 * no state.
 */
public class AlgorithmOperator implements AlgorithmSPEC {

	/**
	 * Backs every lookup method; a null table makes each lookup throw NullPointerException.
	 */
	protected AlgorithmSupportTable algoTable;

	/**
	 * Leaves algoTable null, so a subclass must assign it before calling any lookup.
	 */
	protected AlgorithmOperator() {
	}

	public AlgorithmOperator(AlgorithmSupportTable algoTable) {
		this.algoTable = algoTable;
	}

	/**
	 * Both generic lookups resolve the named set first, so the profile is searched only within
	 * that set.
	 */
	public AlgorithmProfile getAlgorithmByName(AlgorithmSetName setName, String algoName) throws AlgorithmSupportException {
		AlgorithmSet algoSet = algoTable.getAlgorithmSet(setName);
		return algoSet.findByName(algoName);
	}

	public AlgorithmProfile getAlgorithmByOID(AlgorithmSetName setName, String oid) throws AlgorithmSupportException {
		AlgorithmSet algoSet = algoTable.getAlgorithmSet(setName);
		return algoSet.findByOID(oid);
	}

	public AlgorithmSupportTable getSupportAlgorithm() {
		return algoTable;
	}

	public AlgorithmSet getAlgorithmSet(AlgorithmSetName setName) throws AlgorithmSupportException {
		return algoTable.getAlgorithmSet(setName);
	}

	public AlgorithmProfile getDigestAlgorithm(String algName) throws AlgorithmSupportException {
		return algoTable.getMessageDigestAlgorithm().findByName(algName);
	}

	public AlgorithmProfile getEncryptionAlgorithmByOID(String oid) throws AlgorithmSupportException {
		return algoTable.getSymetricEncryptionAlgorithm().findByOID(oid);
	}

	public AlgorithmProfile getAsymetricEncryptionAlgorithmByName(String name) throws AlgorithmSupportException {
		return algoTable.getAsymetricEncryptionAlgorithm().findByName(name);
	}

	/**
	 * Unlike getEncryptionAlgorithmByOID, which takes a String, this OID lookup takes the OID as a
	 * long array.
	 */
	public AlgorithmProfile getAsymetricEncryptionAlgorithmByOID(long[] oid) throws AlgorithmSupportException {
		return algoTable.getAsymetricEncryptionAlgorithm().findByOID(oid);
	}

	public AlgorithmProfile getSignatureAlgorithmByOID(long[] id) throws AlgorithmSupportException {
		return algoTable.getSignatureAlgorithm().findByOID(id);
	}

	/**
	 * Work through the name of algorithm
	 * 
	 */
	public int getKeyStrength(AlgorithmProfile alg) {
		// Bits come from the key algorithm name, with the size picked from digits in the profile
		// name: AES with a name containing 192 gives 192, and AES names with neither 256 nor 192
		// give 256. For RC2 and RC4, 128 is tested before 40, and a name with neither gives 16.
		// Unknown key names give 8, and a null key name throws NullPointerException.
		String keyAlgName = alg.getKeyAlgorithmName();
		String algName = alg.getName();
		int keyStrength = 0;

		if (keyAlgName.equalsIgnoreCase("DES")) {
			keyStrength = 56;
		} else if (keyAlgName.equalsIgnoreCase("BW")) {
			keyStrength = 32;
		} else if (keyAlgName.equalsIgnoreCase("DESEDE")) {
			keyStrength = 168;
		} else if (keyAlgName.equalsIgnoreCase("AES")) {
			if (algName.indexOf("256") > -1) {
				keyStrength = 256;
			} else if (algName.indexOf("192") > -1) {
				keyStrength = 192;
			} else {
				keyStrength = 256;
			}
		} else if (keyAlgName.equalsIgnoreCase("RC4")) {
			if (algName.indexOf("128") > -1) {
				keyStrength = 128;
			} else if (algName.indexOf("40") > -1) {
				keyStrength = 40;
			} else {
				keyStrength = 16;
			}
		} else if (keyAlgName.equalsIgnoreCase("RC2")) {
			if (algName.indexOf("128") > -1) {
				keyStrength = 128;
			} else if (algName.indexOf("40") > -1) {
				keyStrength = 40;
			} else {
				keyStrength = 16;
			}
		} else {
			keyStrength = 8;
		}

		return keyStrength;
	}

	public int getBlockSize(AlgorithmProfile alg) {
		// Length in bytes, used as the IV size by getParameterSpec; RC4 gives 1, and every other
		// name, RC2 included, gives 8. Unlike getSaltLength, it reads the key algorithm name.
		String keyAlgName = alg.getKeyAlgorithmName();
		String algName = alg.getName();
		int len = 0;

		if (keyAlgName.equalsIgnoreCase("DES")) {
			len = 8;
		} else if (keyAlgName.equalsIgnoreCase("DESEDE")) {
			len = 8;
		} else if (keyAlgName.equalsIgnoreCase("AES")) {
			len = 16;
		} else if (keyAlgName.equalsIgnoreCase("RC4")) {
			len =1;
		} else if (keyAlgName.equalsIgnoreCase("RC2")) {
			len = 8;
		} else {
			len = 8;
		}

		return len;
	}
	
	/**
	 * Salt bytes for PBE, chosen by the encryption algorithm name: DESEDE, RC4 and RC2 give 20,
	 * while DES and any other name, AES included, give 8.
	 */
	public int getSaltLength(AlgorithmProfile alg) {
		String keyAlgName = alg.getEncryptionAlgorithmName();
		String algName = alg.getName();
		int len = 0;

		if (keyAlgName.equalsIgnoreCase("DES")) {
			len = 8;
		} else if (keyAlgName.equalsIgnoreCase("DESEDE")) {
			len = 20;
		} else if (keyAlgName.equalsIgnoreCase("RC4")) {
			len =20;
		} else if (keyAlgName.equalsIgnoreCase("RC2")) {
			len = 20;
		} else {
			len = 8;
		}

		return len;
	}
	
	/**
	 * Encodes allowed sizes as METHOD:values for verifyKeyLength to parse; NA has no colon part.
	 */
	public String getKeySizesSpec(AlgorithmProfile alg){
		String keyAlgName = alg.getEncryptionAlgorithmName();
		String algName = alg.getName();
		
		
		if (keyAlgName.equalsIgnoreCase("DES")) {
			return "FIX:56";
		} else if (keyAlgName.equalsIgnoreCase("DESEDE")) {
			return "FIX:168";
		} else if (keyAlgName.equalsIgnoreCase("AES")) {
			return "STEP:128,192,256";
		}  else if (keyAlgName.equalsIgnoreCase("RC2")) {
			return "BETWEEN:8,1024";
		} else {
			return "NA";
		}
	}
	/**
	 * Key size limited by spec: "FIX" -> key must equal the value, "STEP"
	 * -> key must have a value in the list, "BETWEEN" -> key must lie within
	 * the range (inclusive), "NA" -> any size
	 * 
	 * @return
	 */
	public boolean verifyKeyLength(AlgorithmProfile alg, int size) {
		String sizes = getKeySizesSpec(alg);
		String part[] = sizes.split(":");
		String method = part[0];
		if(method.compareTo("NA")==0){
			return true;
		}
		
		// Reached only for FIX, STEP or BETWEEN, each of which has a value after the colon, so
		// part[1] exists here.
		String value = part[1];
		
		// Inclusive at both ends: RC2 with 8 or 1024 passes, while 1025 fails.
		if(method.compareTo("BETWEEN")==0){
			String values[]=value.split(",");
			int min = new Integer(values[0]);
			int max = new Integer(values[1]);
			if(min<=size&&size<=max){
				return true;
			}else{
				return false;
			}
		}else{
			// FIX and STEP share this path, since a single value is a one-item list: AES with 192
			// matches the second item of 128,192,256, and DES passes only 56. The comparison is on
			// decimal text.
			for (String allowed : value.split(",")) {
				if (allowed.equals(String.valueOf(size))) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * @param alg
	 * @param params
	 * @return
	 * @throws InvalidParameterSpecException
	 * @throws AlgorithmSupportException
	 */
	public AlgorithmParameterSpec getParameterSpec(AlgorithmProfile alg, AlgorithmParameters params) throws InvalidParameterSpecException, AlgorithmSupportException {
		// Extracts the spec from parameters that are already initialized; DES matches by
		// substring, so DESede also takes the IV branch. params.getParameterSpec throws
		// InvalidParameterSpecException when params do not hold the requested spec type.
		String encName = alg.getEncryptionAlgorithmName();
		String encMode = alg.getEncryptionMode();
		if (alg.isPBE()) {
			return params.getParameterSpec(PBEParameterSpec.class);
		} else {
			if (encName.indexOf("DES") > -1) {
				return params.getParameterSpec(IvParameterSpec.class);
			} else if (encName.indexOf("AES") > -1) {
				return params.getParameterSpec(IvParameterSpec.class);
			} else if (encName.indexOf("RC2") > -1) {
				return params.getParameterSpec(RC2ParameterSpec.class);
			} else if (encName.indexOf("RC5") > -1) {
				return params.getParameterSpec(RC5ParameterSpec.class);
			} else {
				throw new AlgorithmSupportException("Algorithm Parameter Spec generate not support algorithm " + alg.getName());
			}
		}
	}

	/**
	 * @param alg
	 *            use this algorithm to determind spec
	 * @param rand
	 *            random instance
	 * @param password
	 *            used as iv, padded or cut to the block length; random iv if null
	 * @return
	 * @throws AlgorithmSupportException
	 */
	public AlgorithmParameterSpec getParameterSpec(AlgorithmProfile alg, SecureRandom rand, String password) throws AlgorithmSupportException {
		// Mutates the caller's generator; for SecureRandom a seed adds to its state rather than
		// replacing it.
		rand.setSeed(Utils.genTimeSeed());
		String encName = alg.getEncryptionAlgorithmName();
		String encMode = alg.getEncryptionMode();
		if (alg.isPBE()) {
			byte saltBytes[] = new byte[getSaltLength(alg)];
			rand.nextBytes(saltBytes);
			// The salt length follows getSaltLength, for example 20 bytes for DESEDE, and the
			// iteration count is fixed at 2048.
			return new PBEParameterSpec(saltBytes, 2048);
		} else {
			byte[] iv;
			if (password == null) {
				// Without a password the IV is random and block-length, for example 16 bytes for
				// AES.
				iv = new byte[getBlockSize(alg)];
				rand.nextBytes(iv);
			} else {
				// The password is padded with spaces or cut to exactly block-length characters:
				// for DES, with a block of 8, abc gets five trailing spaces and abcdefghij becomes
				// abcdefgh.
				int len = getBlockSize(alg);
				if (len > password.length()) {
					for (int i = password.length(); i < len; i++) {
						password += " ";
					}
				}
				if (password.length() > len) {
					password = password.substring(0, len);
				}

				// getBytes uses the platform default charset, so the byte count equals len only
				// when each character encodes to one byte.
				iv = password.getBytes();
			}

			// A substring test against the list: DES, DESede and AES each match and get a plain IV
			// spec.
			if ("DES,DESede,AES".indexOf(encName) > -1) {
				return new IvParameterSpec(iv);
			} else if (encName.indexOf("RC2") > -1) {
				// The RC2 effective key bits come from getKeyStrength, for example 128 for a name
				// containing 128.
				return new RC2ParameterSpec(getKeyStrength(alg), iv);
			} else if (encName.indexOf("RC5") > -1) {
				// Builds an RC5 spec with version 0, 2 rounds and a 64-bit word size around the
				// IV.
				return new RC5ParameterSpec(0, 2, 64, iv);
			} else {
				throw new AlgorithmSupportException("Algorithm Parameter Spec generate not support algorithm " + alg.getName());
			}
		}
	}

	/**
	 * @param alg
	 * @param rand
	 * @param password
	 * @return
	 * @throws InvalidKeyException
	 * @throws AlgorithmSupportException
	 */
	public KeySpec genSecretKeySpec(AlgorithmProfile alg, SecureRandom rand, String password) throws InvalidKeyException, AlgorithmSupportException {
		rand.setSeed(Utils.genTimeSeed());
		String keyAlgName = alg.getKeyAlgorithmName();
		if (alg.isPBE()) {
			byte saltBytes[] = new byte[getSaltLength(alg)];
			rand.nextBytes(saltBytes);
			// A PBE key needs a non-null password or toCharArray throws. The salt is drawn fresh
			// here, separately from any salt made by getParameterSpec, and the key length is
			// getKeyStrength bits.
			return new PBEKeySpec(password.toCharArray(), saltBytes, 2048, getKeyStrength(alg));
		} else {
			byte[] iv;
			// The password is padded with spaces to getKeyStrength characters but never cut, and
			// the random branch also sizes its buffer by getKeyStrength; the constructors below
			// read only a prefix.
			if(password!=null){
				int len = getKeyStrength(alg);
				for (int i = password.length(); i < len; i++) {
					password += " ";
				}
				iv = password.getBytes();
			}else{
				iv =  new byte[getKeyStrength(alg)];
				rand.nextBytes(iv);
			}
			// DESKeySpec reads the first 8 bytes and DESedeKeySpec the first 24, so a 56-byte DES
			// buffer supplies only its first 8.
			if (keyAlgName.equalsIgnoreCase("DES")) {
				return new DESKeySpec(iv);
			} else if (keyAlgName.equalsIgnoreCase("DESede")) {
				return new DESedeKeySpec(iv);
			} else if (keyAlgName.equalsIgnoreCase("AES")) {
				// AES takes bits/8 bytes: 256/8 gives a 32-byte key from the 256-byte buffer.
				return new SecretKeySpec(iv, 0, getKeyStrength(alg) / 8, keyAlgName);
			} else if (keyAlgName.equalsIgnoreCase("RC4")) {
				// RC4, RC5 and RC2 take getKeyStrength bytes from the start: 128 for a 128-named
				// RC4, and 8 for RC5, which falls to the default strength.
				return new SecretKeySpec(iv, 0, getKeyStrength(alg), keyAlgName);
			} else if (keyAlgName.equalsIgnoreCase("RC5")) {
				return new SecretKeySpec(iv, 0, getKeyStrength(alg), keyAlgName);
			} else if (keyAlgName.equalsIgnoreCase("RC2")) {
				return new SecretKeySpec(iv, 0, getKeyStrength(alg), keyAlgName);
			} else {
				throw new AlgorithmSupportException("Key Spec generation not support algorithm " + keyAlgName);
			}
		}
	}

	/**
	 * @param alg
	 * @param password
	 * @return
	 * @throws InvalidKeyException
	 * @throws AlgorithmSupportException
	 */
	public SecretKeySpec genSecretKeySpec(AlgorithmProfile alg, String password) throws InvalidKeyException, AlgorithmSupportException {
		// The password bytes are used unmodified. DES, DESede and AES take the whole array, so its
		// length sets the key size. RC4, RC5 and RC2 take the first getKeyStrength bytes, and
		// SecretKeySpec throws IllegalArgumentException when the password is shorter, for example
		// under 40 bytes for a 40-named RC2. A null password throws NullPointerException.
		String keyAlgName = alg.getKeyAlgorithmName();
		byte[] iv = password.getBytes();

		if (keyAlgName.equalsIgnoreCase("DES")) {
			return new SecretKeySpec(iv, keyAlgName);
		} else if (keyAlgName.equalsIgnoreCase("DESede")) {
			return new SecretKeySpec(iv, keyAlgName);
		} else if (keyAlgName.equalsIgnoreCase("AES")) {
			return new SecretKeySpec(iv, keyAlgName);
		} else if (keyAlgName.equalsIgnoreCase("RC4")) {
			return new SecretKeySpec(iv, 0, getKeyStrength(alg), keyAlgName);
		} else if (keyAlgName.equalsIgnoreCase("RC5")) {
			return new SecretKeySpec(iv, 0, getKeyStrength(alg), keyAlgName);
		} else if (keyAlgName.equalsIgnoreCase("RC2")) {
			return new SecretKeySpec(iv, 0, getKeyStrength(alg), keyAlgName);
		} else {
			throw new AlgorithmSupportException("Secret Key Spec generation not support algorithm " + keyAlgName);
		}
	}

}
