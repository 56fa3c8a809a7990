/*
 * Fatal exception for certification request failures, with the worker's name placed in the message
 * text.
 */
package th.co.solvero.security.pki.HouseKeeping;

import th.co.solvero.security.pki.CryptOGAFetalException;

public class CertificationRequestException extends CryptOGAFetalException {

	
	public CertificationRequestException(String worker,String message) {
		super(worker+" have Fatal exception as the message "+message);
	
	}

}
