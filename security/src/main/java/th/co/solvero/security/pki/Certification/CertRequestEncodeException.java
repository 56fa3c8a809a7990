/*
 * Fatal-level exception whose message joins the worker name and the failure message.
 */
package th.co.solvero.security.pki.Certification;

import th.co.solvero.security.pki.CryptOGAFetalException;

public class  CertRequestEncodeException extends CryptOGAFetalException{
	public CertRequestEncodeException(String worker, String message){
		super(worker +" have Fatal exception as the message "+message);
	}
}
