/*
 * Checked exception that puts the searched property first, e.g. "CN" and "none" give "CN finding
 * error, none".
 */
package th.co.solvero.security.pki.Operation;

public class CertificateFindingFailException extends Exception {	
	public CertificateFindingFailException(String findByProperty,String msg){
		super(findByProperty+" finding error, "+msg);
	}
}
