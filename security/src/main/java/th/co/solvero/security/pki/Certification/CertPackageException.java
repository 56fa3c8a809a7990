/*
 * Certificate exception whose message joins a source name and a text with ", ".
 */
package th.co.solvero.security.pki.Certification;

import java.security.cert.CertificateException;

public class  CertPackageException extends CertificateException{

	public CertPackageException(String name, String mess){
		super(name+", "+mess);
	}
}
