/*
 * Soft keeper error for secure store failures, reported under the caller's operator name or, by
 * default, under "SecureStore ".
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecureStoreException extends KeeperSoftException{
	public SecureStoreException(String operatorName,String message){
		super(operatorName,message); 
	}
	
	public SecureStoreException(String message){
		super("SecureStore ", message);
	}
}
