/*
 * Certificate verification failure raised by OCSP checks, built from either a message or a wrapped
 * exception.
 */
package th.co.solvero.security.pki.x.OCSP;

import th.co.solvero.security.pki.Operation.CertificateVerifyFailException;

public class OCSPVerifyFailException extends CertificateVerifyFailException  {
    public OCSPVerifyFailException (String message) {
        super(message);
    }
    public OCSPVerifyFailException (Exception e) {
        super(e);
    }
}
