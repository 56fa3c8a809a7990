package th.co.solvero.security.pki;

/**
 * Base of the warnings: the operation failed but the system is sound.
 */
public class CryptOGAWarningException extends Exception {
	static final long serialVersionUID = 1L;
	public CryptOGAWarningException(String message) {
		// Same form as the fatal error: a message only, with no cause.
		super(message);
	}
}
