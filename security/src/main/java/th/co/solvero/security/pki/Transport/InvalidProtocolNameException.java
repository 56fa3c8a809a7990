/*
 * Checked exception carrying only a message, for a protocol name that is not accepted.
 */
package th.co.solvero.security.pki.Transport;

public class InvalidProtocolNameException extends Exception {

	public InvalidProtocolNameException(String message) {
		super(message);
	}

}
