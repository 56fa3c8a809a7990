package th.co.solvero.security.pki;

/**
 * Base of the fatal errors: the operation can not go on.
 */
public class CryptOGAFetalException extends Exception {
	static final long serialVersionUID = 1L;
	public CryptOGAFetalException(String message) {
		// Carries only a message. No cause is kept.
		super(message);
	}
}
