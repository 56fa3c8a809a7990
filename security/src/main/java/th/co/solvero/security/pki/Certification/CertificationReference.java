/*
 * PEM boundary markers for certificate requests and certificates, plus the JSS password-based
 * algorithm, SHA-1 with triple DES in CBC mode, used for encrypting PKCS#8 private keys.
 */
package th.co.solvero.security.pki.Certification;

import org.mozilla.jss.crypto.PBEAlgorithm;

public class  CertificationReference{
	public static String	CSR_BEGIN_OF_REQUEST = "-----BEGIN NEW CERTIFICATE REQUEST-----";
	public static String	CSR_END_OF_REQUEST = "-----END NEW CERTIFICATE REQUEST-----";
	public static String	CERT_BEGIN = "-----BEGIN CERTIFICATE-----";
	public static String	CERT_END = "-----END CERTIFICATE-----";
	
	public static PBEAlgorithm PKCS8_ENCRYPTED_ALGORITHM = PBEAlgorithm.PBE_SHA1_DES3_CBC;
	
}
