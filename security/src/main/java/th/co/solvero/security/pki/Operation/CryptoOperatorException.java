/*
 * Soft keeper error for crypto operator failures; the one-argument form sets the operator name to
 * "SecureOperator ", and the other form takes a name from the caller.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class CryptoOperatorException extends KeeperSoftException{
	
	public CryptoOperatorException(String message){
		super("SecureOperator ", message);
	}

	public CryptoOperatorException(String operatorName,String message){
		super(operatorName,message);
	}	
}
