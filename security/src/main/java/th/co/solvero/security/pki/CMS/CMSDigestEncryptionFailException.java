/*
 * A signing failure whose message always starts with "digest encryption fail, ".
 */
package th.co.solvero.security.pki.CMS;

public class CMSDigestEncryptionFailException extends CMSSigningException {

	public CMSDigestEncryptionFailException(String message) {
		super("digest encryption fail, " + message);
	}

}
