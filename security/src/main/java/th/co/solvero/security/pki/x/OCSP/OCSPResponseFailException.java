/*
 * Checked exception that either prefixes a message with fixed text or wraps another exception.
 */
package th.co.solvero.security.pki.x.OCSP;

public class OCSPResponseFailException extends Exception {
    public OCSPResponseFailException(String message) {
        super(new StringBuilder("OCSP Request Signing Fail, ").append(message).toString());
    }
    public OCSPResponseFailException(Exception  e) {
        super(e);
    }

}
