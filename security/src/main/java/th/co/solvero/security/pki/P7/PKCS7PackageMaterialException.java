/*
 * Reports missing packaging information as a SecurePackageMaterialException, passing an operation
 * label and a message to the parent.
 */
package th.co.solvero.security.pki.P7;

import th.co.solvero.security.pki.Packaging.SecurePackageMaterialException;

/**
 * An exception to raise if any information missing.
 * 
 */
public class PKCS7PackageMaterialException extends SecurePackageMaterialException {

	public PKCS7PackageMaterialException (String oper, String message)
	{
		super (oper, message);
	}

	/**
	 * With only a message, the operation label is the fixed "PKCS7Packager ", trailing space
	 * included.
	 */
	public PKCS7PackageMaterialException (String message)
	{
		super ("PKCS7Packager ", message);
	}
}
