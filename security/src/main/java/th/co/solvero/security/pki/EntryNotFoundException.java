package th.co.solvero.security.pki;

/**
 * An entry asked for by name is not in the store.
 */
public class EntryNotFoundException extends Exception {
	static final long serialVersionUID = 1L;
	public EntryNotFoundException(String message) {
		// The message is the only detail carried. No cause is kept.
		super(message);
	}
}
