/*
 * Checked exception for failures while building or extending an OCSP request. Its message names
 * the operation.
 */
package th.co.solvero.security.pki.x.OCSP;

public class OCSPRequestFailException extends Exception {
    public OCSPRequestFailException(String operation,String message) {
        // For example, operation create with message x gives "OCSP Request create fail , x".
        super(new StringBuilder("OCSP Request ").append(operation).append(" fail , ").append(message).toString());
    }
    public OCSPRequestFailException(String operation,Exception  e) {
        super(new StringBuilder("OCSP Request ").append(operation).append(" fail ").toString(),e);
    }
    public OCSPRequestFailException(Exception  e) {
        super(e);
    }

}
