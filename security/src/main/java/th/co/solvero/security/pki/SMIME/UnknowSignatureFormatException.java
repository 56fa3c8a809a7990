/*
 * Raised when a signature cannot be decoded or its content type is not supported.
 */
package th.co.solvero.security.pki.SMIME;

public class UnknowSignatureFormatException extends Exception {

    public UnknowSignatureFormatException(String message) {
	super(message);
    }

}
