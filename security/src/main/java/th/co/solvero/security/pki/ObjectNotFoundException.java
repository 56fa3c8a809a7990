package th.co.solvero.security.pki;

/**
 * An object asked for (such as a certificate extension) is not there.
 */
public class ObjectNotFoundException extends Exception {
	static final long serialVersionUID = 1L;
	public ObjectNotFoundException(String message) {
		// The message is passed through unchanged.
		super(message);
	}
}
