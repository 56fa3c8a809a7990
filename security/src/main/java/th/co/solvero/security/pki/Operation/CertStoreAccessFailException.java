/*
 * Checked exception for a failed certificate store access, keeping the caller's message unchanged.
 */
package th.co.solvero.security.pki.Operation;

public class CertStoreAccessFailException extends Exception {
	public CertStoreAccessFailException(String message){
		super(message);
	}
}
