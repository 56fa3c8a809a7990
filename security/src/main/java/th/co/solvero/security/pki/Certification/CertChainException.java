/*
 * Prefixes the failure text with a fixed CertChainProfile label.
 */
package th.co.solvero.security.pki.Certification;

public class CertChainException 
extends CertPackageException{

	public CertChainException(String mess) {
		super("CertChainProfile ", " got fail operation as "+mess);
	}


}
