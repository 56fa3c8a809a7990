/*
 * For the text "x" the message reads "CertProfile ,  got fail operation as x".
 */
package th.co.solvero.security.pki.Certification;

public class  CertProfileException extends CertPackageException{

	public CertProfileException(String mess){
		super("CertProfile ", " got fail operation as "+mess);
	}
}
