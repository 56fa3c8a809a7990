/*
 * Checked exception whose message names the key that matched no certificate entry.
 */
package th.co.solvero.security.pki.Certification;

public class  CertProfileNotFoundInListException extends Exception{
	public CertProfileNotFoundInListException(String key){
		super("There are no any certificate entry math with key value "+key);
	}
}
