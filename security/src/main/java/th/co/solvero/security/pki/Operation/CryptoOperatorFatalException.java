/*
 * Fatal keeper error for a crypto operator, passing the operator name and the message straight to
 * KeeperFatalException.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class CryptoOperatorFatalException extends KeeperFatalException {
	public CryptoOperatorFatalException(String operatorName,String message){
		super(operatorName,message);
	}
}
