/*
 * Soft keeper error for failed cryptographic functions; the one-message form passes "Crypto
 * graphics functional fail," as the operator name, and the other form passes the caller's name.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class CryptographicSoftErrorException extends KeeperSoftException {
	public CryptographicSoftErrorException(String message){
		super("Crypto graphics functional fail,", message);
	}

	public CryptographicSoftErrorException(String operatorName,String message){
		super(operatorName,message);
	}	
}
