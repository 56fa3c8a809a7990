/*
 * Soft keeper error for failed key wrapping; the three-argument form names the data problem, e.g.
 * "length" gives "Key wrapping fail, The length was occured, " plus the message.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class KeyWrappingFailException extends KeeperSoftException {

	public KeyWrappingFailException(String operatorName,String dataerror,String message){
		super(operatorName,"Key wrapping fail, The "+dataerror+" was occured, "+message);
	}		

	public KeyWrappingFailException(String operatorName,String message){
		super(operatorName,"Key wrapping fail,"+message);
	}		
}
