/*
 * Soft keeper error whose message always starts with "Data encryption fail,"; the three-argument
 * form names the data problem, e.g. "padding" gives "Data encryption fail, The padding was
 * occured, " plus the message.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class DataEncryptionFailException extends KeeperSoftException {

	public DataEncryptionFailException(String operatorName,String dataerror,String message){
		super(operatorName,"Data encryption fail, The "+dataerror+" was occured, "+message);
	}		

	public DataEncryptionFailException(String operatorName,String message){
		super(operatorName,"Data encryption fail, "+message);
	}		

}
