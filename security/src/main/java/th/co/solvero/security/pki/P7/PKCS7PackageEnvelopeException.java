package th.co.solvero.security.pki.P7;

import th.co.solvero.security.pki.Packaging.SecurePackageEnvelopeException;

/**
 * An exception to raise if any error occured in securing package.
 * 
 */
public class PKCS7PackageEnvelopeException extends SecurePackageEnvelopeException {

	public PKCS7PackageEnvelopeException (String oper, String message)
	{
		super (oper, message);
	}

	public PKCS7PackageEnvelopeException (String message)
	{
		// The fixed operation name ends in a space, like the other packager exceptions.
		super ("PKCS#7Packager ", message);
	}
}
