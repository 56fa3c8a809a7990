/*
 * Shared constant vocabulary for the PKI algorithm code: algorithm type labels, lists of supported
 * algorithm, group, type, mode and padding names, key, block and salt sizes, and key-size rules.
 * The interface declares no methods, so a class can implement it or name the constants statically.
 * Every field is a compile-time constant, and the list-valued strings join their items with commas
 * and no spaces.
 */
package th.co.solvero.security.pki.Algorithm;

public interface AlgorithmSPEC{


    /**
     * Separator between the parts of a slash-joined algorithm path.
     */
    public static final String ALGORITHM_PATH_SEPPARATOR = "/";

    /**
     * Key name paired with the ALGORITHM_TYPE_* labels that follow; those labels are readable text
     * containing spaces, not algorithm names.
     */
    public static final String PARAM_ALGORITHM_TYPE = "ALGORITHM_TYPE";
    public static final String ALGORITHM_TYPE_ENCRYPTION = "Encryption Algorithm";
    public static final String ALGORITHM_TYPE_MESSAGE_DIGEST = "Message Digest Algorithm";
    public static final String ALGORITHM_TYPE_PRNG = "Secure Random Algorithm";
    public static final String ALGORITHM_TYPE_OTHER = "Other Algorithm";

    /**
     * Each list is a single comma-joined string, so a membership test should split on commas
     * rather than search for a substring: SHA is a substring of SHA1 and SHA256, and DES is a
     * substring of DESede.
     */
    public static final String ALGORITHM_NAMES_MESSAGE_DIGEST = "SHA1,SHA256,SHA,HMAC_SHAR1,HMAC,MD2,MD4,MD5";
    public static final String ALGORITHM_NAMES_PRNG = "SHA1PRNG,PKCS11PRNG,BBS";
    public static final String ALGORITHM_NAMES_SYMETRIX_ENCRYPTION = "AES,DESede,DES,RC2,RC4,RC5,BW";
    public static final String ALGORITHM_NAMES_ASYMETRIX_ENCRYPTION = "DSA,RSA,DH";

    /**
     * Each single-value constant below repeats one item of the list above it with the same
     * spelling, so a value equal to one of them is also an item of that list.
     */
    public static final String ENCRYPTION_GROUP_VALUES = "SYMETRIC,ASYMETRIC";
    public static final String ENCRYPTION_GROUP_SYMETRIC = "SYMETRIC";
    public static final String ENCRYPTION_GROUP_ASYMETRIC = "ASYMETRIC";

    public static final String ENCRYPTION_TYPE_VALUES = "BASIC,FIPS,PBE";
    public static final String ENCRYPTION_TYPE_BASIC_VALUE = "BASIC";
    public static final String ENCRYPTION_TYPE_FIPS_VALUE = "FIPS";
    public static final String ENCRYPTION_TYPE_PBE_VALUE = "PBE";
    /**
     * Mode names, comma-joined like the lists above.
     */
    public static final String ENCRYPTION_MODES = "CBC,ECB,OFB,CFB,PCBC";
    /**
     * PADDING is a key name; the four constants after ENCRYPTION_PADDING repeat its items one by
     * one with the same spelling.
     */
    public static final String PARAM_ENCRYPTION_PADDING = "PADDING";
    public static final String ENCRYPTION_PADDING = "NoPadding,PKCS5Padding,OEAPPadding,ISOPadding";
    public static final String NOPADDING = "NoPadding";
    public static final String PKCS5PADDING = "PKCS5Padding";
    public static final String OEAPPADDING = "OEAPPadding";
    public static final String ISOPADDING = "ISOPadding";
    /**
     * Marker values spelled the same as their own field names.
     */
    public static final String GENERATE_BY_KEY_SPEC = "GENERATE_BY_KEY_SPEC";
    public static final String GENERATE_BY_ALGORITHM_SPEC = "GENERATE_BY_ALGORITHM_SPEC";

    /**
     * DES and DESede both have an 8-byte block, which matches BLOCK_SIZE_DES and BLOCK_SIZE_DESede
     * below.
     */
    public static final String PARAMETER_SPEC_IV = "DES,DESede";
    /**
     * The DES, DESede and AES values are the usual bit lengths of those ciphers (56, 168, and 128,
     * 192 or 256); KEY_SIZE_AES has the same value as KEY_SIZE_AES_256.
     */
    public static final int KEY_SIZE_DES = 56;
    public static final int KEY_SIZE_DESede = 168;
    public static final int KEY_SIZE_BW = 32;
    public static final int KEY_SIZE_AES = 256;
    public static final int KEY_SIZE_AES_128 = 128;
    public static final int KEY_SIZE_AES_192 = 192;
    public static final int KEY_SIZE_AES_256 = 256;
    public static final int KEY_SIZE_RC4_40 = 40;
    public static final int KEY_SIZE_RC4 = 16;
    public static final int KEY_SIZE_RC4_128 = 128;
    public static final int KEY_SIZE_RC2 = 16;
    public static final int KEY_SIZE_RC2_40 = 40;
    public static final int KEY_SIZE_RC2_128 = 128;
    public static final int KEY_SIZE = 8;

    /**
     * Block sizes in bytes: AES has a 16-byte block, DES, DESede and RC2 have 8-byte blocks, and
     * RC4, a stream cipher, is given 1. BLOCK_SIZE and SALT_LENGTH are the values without an
     * algorithm suffix.
     */
    public static final int BLOCK_SIZE_RC4 = 1;
    public static final int BLOCK_SIZE_RC2 = 8;
    public static final int BLOCK_SIZE_DES = 8;
    public static final int BLOCK_SIZE_DESede = 8;
    public static final int BLOCK_SIZE_AES = 16;
    public static final int BLOCK_SIZE = 8;
    public static final int SALT_LENGTH_DES = 8;
    public static final int SALT_LENGTH_DESede = 20;
    public static final int SALT_LENGTH_RC4 = 20;
    public static final int SALT_LENGTH_RC2 = 20;
    public static final int SALT_LENGTH = 20;

    /**
     * Algorithm and mode joined by an underscore, in the same form as ALGORITHM_NAME_DES_CBC and
     * ALGORITHM_NAME_TRIPLEDES_CBC below.
     */
    public static final String PARAM_SPEC_IV_MEMBERS = "DES_CBC,DESede_CBC,AES_CBC";
    public static final String PARAM_SPEC_RC2_MEMBERS = "RC2_CBC";

    /**
     * A key-size spec is either a keyword on its own or a keyword, a colon and comma-joined
     * numbers.
     */
    public static final String KEY_SIZES_METHOD_NA = "NA";
    public static final String KEY_SIZES_METHOD_STEP = "STEP";
    public static final String KEY_SIZES_METHOD_BETWEEN = "BETWEEN";
    public static final String KEY_SIZES_METHOD_FIX = "FIX";

    /**
     * Worked example: KEY_SIZES_SPEC_RSA concatenates to STEP:1024,2048, so splitting once on ':'
     * gives the method STEP and the numbers 1024 and 2048. The RC2 spec gives BETWEEN with the two
     * numbers 8 and 1024, and the NA specs have no colon and no numbers.
     */
    public static final String KEY_SIZES_SPEC_RSA = KEY_SIZES_METHOD_STEP+":1024,2048";
    public static final String KEY_SIZES_SPEC_DSA = KEY_SIZES_METHOD_STEP+":1024";
    public static final String KEY_SIZES_SPEC_DH = KEY_SIZES_METHOD_STEP+":1024";
    public static final String KEY_SIZES_SPEC_AES = KEY_SIZES_METHOD_STEP+":128,192,256";
    public static final String KEY_SIZES_SPEC_RC2 = KEY_SIZES_METHOD_BETWEEN+":8,1024";
    public static final String KEY_SIZES_SPEC_RC4 = KEY_SIZES_METHOD_NA;
    public static final String KEY_SIZES_SPEC_RC5 = KEY_SIZES_METHOD_NA;
    public static final String KEY_SIZES_SPEC_PBA_SHA1 = KEY_SIZES_METHOD_FIX+":160";
    public static final String KEY_SIZES_SPEC_DESede = KEY_SIZES_METHOD_FIX+":168";
    public static final String KEY_SIZES_SPEC_DES = KEY_SIZES_METHOD_FIX+":56";
    public static final String KEY_SIZES_SPEC = KEY_SIZES_METHOD_NA;

    public static final String ALGORITHM_NAME_DES = "DES";
    public static final String ALGORITHM_NAME_DES_CBC = "DES_CBC";
    /**
     * Unlike DES_CBC, this value ends in an underscore, so it is a prefix and not a complete name;
     * DES_CBC_ followed by NoPadding gives DES_CBC_NoPadding.
     */
    public static final String ALGORITHM_NAME_DES_CBC_PADDING = "DES_CBC_";
    public static final String ALGORITHM_NAME_TRIPLEDES = "DESede";
    public static final String ALGORITHM_NAME_TRIPLEDES_CBC = "DESede_CBC";
    public static final String ALGORITHM_NAME_RC2 = "RC2";
    public static final String ALGORITHM_NAME_RC4 = "RC4";
    public static final String ALGORITHM_NAME_AES = "AES";
    public static final String ALGORITHM_NAME_RSA = "RSA";
    public static final String ALGORITHM_NAME_DSA = "DSA";


}
