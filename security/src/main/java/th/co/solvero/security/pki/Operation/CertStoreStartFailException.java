/*
 * Checked exception whose message names the certificate store that failed to start and then
 * appends the given message.
 */
package th.co.solvero.security.pki.Operation;

public class CertStoreStartFailException extends Exception {
	public CertStoreStartFailException(String certstorename,String message){
		super("Can not start "+certstorename+" certificate store errror as message, "+message);
	}
}
