/*
 * Checked signing failure; its message always starts with a fixed prefix.
 */
package th.co.solvero.security.pki.SMIME;

public class SMIMESigningException extends Exception {

    public SMIMESigningException(String message) {
	super("Error while SMIME Package  signing operations, " + message);
    }
}
