/*
 * Warning-level exception thrown by CertPackageEncodingFormat.getInstance; its message ends with
 * the rejected name.
 */
package th.co.solvero.security.pki.Certification;

import th.co.solvero.security.pki.CryptOGAWarningException;

public class  CertPackageEncodingFormatNotSupportException  extends CryptOGAWarningException{
	public CertPackageEncodingFormatNotSupportException(String format){
		super("CryptOGA Not support format name "+format);
	}
}
