package th.co.solvero.security.pki.CMS;

/**
 * Base of the failures reported by the CMS and S/MIME packaging operations.
 */
public class CMSSecurePackagerException extends Exception {

	/**
	 * Only a message is kept; no cause is chained to these failures.
	 */
	public CMSSecurePackagerException(String message) {
		super(message);
	}

}
