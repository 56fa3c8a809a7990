/*
 * Reports an enciphering failure in PKCS#7 packaging as a SecurePackageEncipherException, passing
 * an operation label and a message to the parent.
 */
package th.co.solvero.security.pki.P7;

import th.co.solvero.security.pki.Packaging.SecurePackageEncipherException;

/**
 * Exception raised if any enciphering operation occured.
 * 
 */
public class PKCS7PackageEncipherException extends SecurePackageEncipherException {

	public PKCS7PackageEncipherException (String oper, String message)
	{
		super (oper, message);
	}

	/**
	 * With only a message, the operation label is the fixed "PKCS#7Packager ", trailing space
	 * included.
	 */
	public PKCS7PackageEncipherException (String message)
	{
		super ("PKCS#7Packager ", message);
	}
}
