/*
 * Checked exception for a failed certificate store load, keeping the caller's message unchanged.
 */
package th.co.solvero.security.pki.Operation;

public class CertStoreLoadingFailException extends Exception {
	public CertStoreLoadingFailException(String message){
		super(message);
	}
}
