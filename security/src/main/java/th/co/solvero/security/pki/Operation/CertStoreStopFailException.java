/*
 * Checked exception whose message names the certificate store that failed to stop and then appends
 * the given message.
 */
package th.co.solvero.security.pki.Operation;

public class CertStoreStopFailException extends Exception {
	
	public CertStoreStopFailException(String certstorename,String message){
		super("Can not stop "+certstorename+" certificate store errror as message, "+message);
	}

}
