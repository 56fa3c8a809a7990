/*
 * Soft operation error for certificate verification that either prefixes the message with
 * "Certificate verification fail," or wraps another exception as its cause.
 */
package th.co.solvero.security.pki.Operation;

public class CertificateVerifyFailException extends OperationSoftErrorException {
	public CertificateVerifyFailException(String massage){
		super("Certificate verification fail,"+massage);
	}

	public CertificateVerifyFailException(Exception e){
		super(e);
	}
	
}
