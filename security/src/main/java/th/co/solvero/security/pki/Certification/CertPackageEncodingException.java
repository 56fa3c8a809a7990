/*
 * Warning-level exception for an encoding failure; its message is prefixed with "Encoding error as
 * ".
 */
package th.co.solvero.security.pki.Certification;

import th.co.solvero.security.pki.CryptOGAWarningException;

public class  CertPackageEncodingException  extends CryptOGAWarningException{
	public CertPackageEncodingException(String format){
		super("Encoding error as "+format);
	}
}
