/*
 * Checked exception for a failed certificate store update, keeping the caller's message unchanged.
 */
package th.co.solvero.security.pki.Operation;

public class CertStoreUpdateFailException extends Exception {
	public CertStoreUpdateFailException(String message){
		super(message);
	}
}
