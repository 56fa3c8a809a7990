/*
 * Carries a fixed message naming the directory where creating a certificate store failed.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

public class PhysicalCertStoreInitialFailException extends Exception
{
	public PhysicalCertStoreInitialFailException(String dbdir)
	{
		super("Directly create cert store fail in "+dbdir);
	}

}
