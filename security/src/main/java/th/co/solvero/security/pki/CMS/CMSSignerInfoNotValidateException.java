/*
 * Signals that a signer info failed validation; prefixes the given detail message.
 */
package th.co.solvero.security.pki.CMS;

public class CMSSignerInfoNotValidateException extends
		CMSSecurePackagerException {

	public CMSSignerInfoNotValidateException(String message) {
		super("The signer info not validate, " + message);
	}

}
