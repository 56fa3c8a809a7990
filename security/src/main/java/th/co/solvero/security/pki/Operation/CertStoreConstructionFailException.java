/*
 * Checked exception whose message names the certificate store type that could not be built and
 * then appends the given message.
 */
package th.co.solvero.security.pki.Operation;

public class CertStoreConstructionFailException extends Exception {
	public CertStoreConstructionFailException(String certstoreType,String message){
		super("Can not start "+certstoreType+" certificate store errror as message, "+message);
	}
}
