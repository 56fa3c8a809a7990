/*
 * Holds object identifiers as dotted strings, so the rest of the package can compare and build
 * them by value. Several names share one string (DSA and dsaEncryption, DES_CBC_pad and DES_CBC,
 * DES_3CBC_pad and DES_3CBC), so a lookup keyed by value cannot tell those names apart. fromLongs
 * turns an array of arc numbers back into the same dotted form.
 */
package th.co.solvero.security.pki;

/**
 * Object identifiers in dotted form. NA stands for "not assigned" (the first algorithm of a set);
 * notDefine marks an algorithm that has no identifier.
 */
public class OIDs {
	/**
	 * Not in dotted form, so comparing it by value with any identifier defined here never matches.
	 */
	public static final String NA = "NA";
	/**
	 * Unlike NA, this value is in dotted form, so it passes wherever a dotted string is expected.
	 */
	public static final String notDefine = "0.0";
	/** Identifiers with no standard value, kept under the OGA arc (xml.OGASecurityDN). */
	private static final String OGA = "1.3.6.1.4.1.19735.2.";

	/* message digests */
	public static final String MD2 = "1.2.840.113549.2.2";
	public static final String MD5 = "1.2.840.113549.2.5";
	public static final String SHA1 = "1.3.14.3.2.26";

	/* asymmetric */
	public static final String rsaEncryption = "1.2.840.113549.1.1.1";
	public static final String rsaWithMD2 = "1.2.840.113549.1.1.2";
	public static final String rsaWithMD5 = "1.2.840.113549.1.1.4";
	public static final String rsaWithSHA1 = "1.2.840.113549.1.1.5";
	public static final String dsaEncryption = "1.2.840.10040.4.1";
	/**
	 * The same string as dsaEncryption, so equals comparisons treat the two names as one
	 * algorithm.
	 */
	public static final String DSA = dsaEncryption;
	public static final String dsaWithSHA1 = "1.2.840.10040.4.3";
	public static final String dhEncryption = "1.2.840.113549.1.3.1";

	/* symmetric */
	public static final String DES = OGA+"1";
	/**
	 * OGA ends with a dot, so appending a single arc gives a well-formed identifier: OGA+"2" is
	 * 1.3.6.1.4.1.19735.2.2, and DES above is the same arc ending in 1.
	 */
	public static final String DESede = OGA+"2";
	public static final String DES_ECB = "1.3.14.3.2.6";
	public static final String DES_CBC = "1.3.14.3.2.7";
	/**
	 * The padded and unpadded CBC modes share one identifier, so whether padding is used cannot be
	 * read back from the identifier alone.
	 */
	public static final String DES_CBC_pad = DES_CBC;
	public static final String DES_3CBC = "1.2.840.113549.3.7";
	/**
	 * The padded form shares one identifier with plain triple DES CBC.
	 */
	public static final String DES_3CBC_pad = DES_3CBC;
	public static final String DES_3ECB = "1.3.14.3.2.17";
	public static final String RC2_CBC_PAD = "1.2.840.113549.3.2";
	public static final String RC4 = "1.2.840.113549.3.4";
	/**
	 * This is the parent arc of AES_256CBC_Pad, which adds .42. A prefix test against AES plus a
	 * dot matches the longer identifier, but equals does not.
	 */
	public static final String AES = "2.16.840.1.101.3.4.1";
	public static final String AES_256CBC_Pad = "2.16.840.1.101.3.4.1.42";

	/* password based encryption */
	public static final String pbeWithMD2AndDES_CBC = "1.2.840.113549.1.5.1";
	public static final String pbeWithMD5AndDES_CBC = "1.2.840.113549.1.5.3";
	public static final String pbeWithSHA1AndDES_CBC = "1.2.840.113549.1.5.10";
	public static final String pbeWithSHA1AndRC4128 = "1.2.840.113549.1.12.1.1";
	public static final String pbeWithSHA1AndRC440 = "1.2.840.113549.1.12.1.2";
	public static final String pbeWithSHA1AndDES3_CBC = "1.2.840.113549.1.12.1.3";
	public static final String pbeWithSHA1AndRC2128_CBC = "1.2.840.113549.1.12.1.5";
	public static final String pbeWithSHA1AndRC240_CBC = "1.2.840.113549.1.12.1.6";

	/**
	 * Another value under the OGA arc, ending in 3, following DES and DESede.
	 */
	public static final String PRNG_JSS_PKCS11 = OGA+"3";

	/* PKCS#7 content types */
	public static final String PKCS7Data = "1.2.840.113549.1.7.1";
	public static final String PKCS7signedData = "1.2.840.113549.1.7.2";
	public static final String PKCS7envelopedData = "1.2.840.113549.1.7.3";
	public static final String PKCS7signedAndEnvelopedData = "1.2.840.113549.1.7.4";
	public static final String PKCS7digestedData = "1.2.840.113549.1.7.5";
	public static final String PKCS7encryptedData = "1.2.840.113549.1.7.6";

	/* PKCS#9 attributes */
	public static final String PKCS9_EmailAddress = "1.2.840.113549.1.9.1";
	public static final String PKCS9_ContentType = "1.2.840.113549.1.9.3";
	public static final String PKCS9_MessageDigest = "1.2.840.113549.1.9.4";
	public static final String PKCS9_SigningTime = "1.2.840.113549.1.9.5";
	public static final String PKCS9_TimestampTokenInfo = "1.2.840.113549.1.9.16.1.4";

	/* name attributes */
	public static final String commonName = "2.5.4.3";
	public static final String countryName = "2.5.4.6";
	public static final String localityName = "2.5.4.7";
	public static final String stateOrProvinceName = "2.5.4.8";
	public static final String streetAddress = "2.5.4.9";
	public static final String organizationName = "2.5.4.10";
	public static final String organizationalUnitName = "2.5.4.11";

	/* certificate extensions */
	public static final String ceSubjectKeyIdentifier = "2.5.29.14";
	public static final String ceBasicConstraints = "2.5.29.19";
	public static final String ceCRLDistributionPoints = "2.5.29.31";
	public static final String ceCertificatePolicies = "2.5.29.32";
	public static final String ceExtKeyUsageSyntax = "2.5.29.37";

	/* policy qualifiers and extended key usages */
	public static final String qtCPS = "1.3.6.1.5.5.7.2.1";
	public static final String qtUnotice = "1.3.6.1.5.5.7.2.2";
	public static final String kpServerAuth = "1.3.6.1.5.5.7.3.1";
	public static final String kpclientAuth = "1.3.6.1.5.5.7.3.2";
	public static final String kpCodeSigning = "1.3.6.1.5.5.7.3.3";
	public static final String kpEmailProtection = "1.3.6.1.5.5.7.3.4";
	public static final String kpTimeStamping = "1.3.6.1.5.5.7.3.8";
	public static final String kpOCSPSigning = "1.3.6.1.5.5.7.3.9";

	public static final String ocspBASIC = "1.3.6.1.5.5.7.48.1.1";

	/**
	 * Joins the arcs of an identifier with dots.
	 */
	public static String fromLongs(long[] arcs){
		// Each arc is appended in decimal as given. For {1, 2, 840, 113549} the loop yields
		// "1.2.840.113549", and an empty array yields an empty string.
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < arcs.length; i++){
			// A dot goes before every arc except the first, so the result never starts or ends
			// with a dot.
			if(i > 0) buf.append('.');
			buf.append(arcs[i]);
		}
		return buf.toString();
	}
}
