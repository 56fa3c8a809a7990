/*
 * Warning-level exception thrown by CertPackageType.getInstance; its message ends with the
 * rejected name.
 */
package th.co.solvero.security.pki.Certification;

import th.co.solvero.security.pki.CryptOGAWarningException;

public class  CertPackageTypeNotSupportException  extends CryptOGAWarningException{
	public CertPackageTypeNotSupportException(String format){
		super("CryptOGA Not support format name "+format);
	}
}
