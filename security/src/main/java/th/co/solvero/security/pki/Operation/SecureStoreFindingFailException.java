/*
 * Soft keeper error, always reported under "SecureStoreOperator", for a failed search on a token.
 * The token is named by a Provider as "<name>'s token" or by a given string, e.g. "key" on "T1"
 * gives "key finding fail on T1, error:" plus the message.
 */
package th.co.solvero.security.pki.Operation;

import java.security.Provider;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecureStoreFindingFailException extends KeeperSoftException {

	public SecureStoreFindingFailException(Provider provider,String findObject,String message){
		super("SecureStoreOperator",findObject+" finding fail on " + provider.getName()+"'s token, error:" + message);
	}

	public SecureStoreFindingFailException(String token,String findObject,String message){
		super("SecureStoreOperator",findObject+" finding fail on " + token+", error:" + message);
	}
}
