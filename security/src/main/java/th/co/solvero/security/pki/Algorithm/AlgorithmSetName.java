/*
 * Named constants that identify the kinds of algorithm set. Several aliases refer to the same
 * instance rather than to a copy. The constructor is protected, so new names can come only from
 * this class, a subclass or the same package. equals is not overridden here, so list lookups such
 * as indexOf in AlgorithmSupportTable match by identity, while is() compares names ignoring case.
 */
package th.co.solvero.security.pki.Algorithm;

public class AlgorithmSetName{

    public static AlgorithmSetName MESSAGE_DIGEST = new AlgorithmSetName("MessageDigestAlgorithm");
    /**
     * Alias for MESSAGE_DIGEST: it is the same object, so an identity-based lookup finds the same
     * entry.
     */
    public static AlgorithmSetName DIGEST_ALGO = AlgorithmSetName.MESSAGE_DIGEST;

    public static AlgorithmSetName ENCRYPTION_ALGO = new AlgorithmSetName("EncryptionAlgorithm");
    public static AlgorithmSetName ENCRYPT_SYMETRIC = new AlgorithmSetName("SymetricEncryptionAlgorithm");
    public static AlgorithmSetName DATA_ENCIPHERMENT = AlgorithmSetName.ENCRYPT_SYMETRIC;
    public static AlgorithmSetName ENCRYPT_ASYMETRIC = new AlgorithmSetName("AsymetricEncryptionAlgorithm");
    public static AlgorithmSetName KEY_ENCIPHERMENT = AlgorithmSetName.ENCRYPT_ASYMETRIC;

    public static AlgorithmSetName SECRET_KEY_ALGO = new AlgorithmSetName("SecretKeyAlgorithm");
    public static AlgorithmSetName KEY_WRAP_ALGO = new AlgorithmSetName("KeyWrapAlgorithm");
    public static AlgorithmSetName KEY_GEN_ALGO = new AlgorithmSetName("KeyGenAlgorithm");

    public static AlgorithmSetName KEY_PAIR_ALGO = new AlgorithmSetName("KeyPairAlgorithm");

    public static AlgorithmSetName PASSWORD_BASE_ENCRYPTION = new AlgorithmSetName("PasswordBaseEncryptionAlgorithm");
    public static AlgorithmSetName PBE_ALGO = AlgorithmSetName.PASSWORD_BASE_ENCRYPTION;

    public static AlgorithmSetName SIGNATURE_ALGO = new AlgorithmSetName("SignatureAlgorithm");

    public static AlgorithmSetName KEY_TYPE = new AlgorithmSetName("KeyType");

    public static AlgorithmSetName SECURE_RANDOM = new AlgorithmSetName("SecureRandom");
    public static AlgorithmSetName PRNG = AlgorithmSetName.SECURE_RANDOM;

    private String name;

    protected AlgorithmSetName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    /**
     * Compares names, not identity, ignoring case; an alias and its target both pass, and a null
     * argument throws NullPointerException.
     */
    public boolean is(AlgorithmSetName type){
        return name.equalsIgnoreCase(type.getName());
    }
}
