/*
 * Verification failure raised when a signature does not match its content.
 */
package th.co.solvero.security.pki.CMS;

public class CMSSignatureInvalidateException extends CMSSignatureVerifyException {

	public CMSSignatureInvalidateException() {
		super("The signature value does not match the signed content");
	}

}
