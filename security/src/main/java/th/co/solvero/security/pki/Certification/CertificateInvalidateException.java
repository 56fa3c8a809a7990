/*
 * Checked exception for an invalid certificate; the wrapping constructor keeps only the cause's
 * message, not the cause itself.
 */
package th.co.solvero.security.pki.Certification;

public class  CertificateInvalidateException extends Exception{
	public CertificateInvalidateException(Exception e){
		super(" Invalid certificate, "+e.getMessage());
	}
	
	public CertificateInvalidateException(String mess){
		super("Invalid certificate, "+mess);
	}
}
