/*
 * Fatal-level exception; a CRLF separates the worker's lead-in from the message text.
 */
package th.co.solvero.security.pki.Certification;

import th.co.solvero.security.pki.CryptOGAFetalException;

public class  CertificationRequestException extends CryptOGAFetalException{
	public CertificationRequestException(String worker, String message){
		super(worker +" have Fatal exception as the message \r\n"+message);
	}

}
