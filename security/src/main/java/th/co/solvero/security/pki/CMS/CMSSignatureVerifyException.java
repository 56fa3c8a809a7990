package th.co.solvero.security.pki.CMS;

/**
 * A signature of a SignedData could not be verified. Certificate failures are reported as
 * CMSSignerInfoNotValidateException instead.
 */
public class CMSSignatureVerifyException extends CMSSecurePackagerException {

	/**
	 * The message goes straight to the base class, and no cause is attached.
	 */
	public CMSSignatureVerifyException(String message) {
		super(message);
	}

}
