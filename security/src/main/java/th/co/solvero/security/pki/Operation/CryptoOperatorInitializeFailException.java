/*
 * Fatal keeper error for a crypto operator that could not be initialised; when no operator name is
 * given it reports itself under "CryptoOperator".
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class CryptoOperatorInitializeFailException extends KeeperFatalException {
	public CryptoOperatorInitializeFailException(String message){
		super("CryptoOperator",message);
	}

	public CryptoOperatorInitializeFailException(String operatorName,String message){
		super(operatorName,message);
	}
}
