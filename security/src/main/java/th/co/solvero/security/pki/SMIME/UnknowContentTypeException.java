/*
 * Checked exception that carries only a message about a content type.
 */
package th.co.solvero.security.pki.SMIME;

public class UnknowContentTypeException extends Exception {

    public UnknowContentTypeException(String message) {
	super(message);
    }

}
