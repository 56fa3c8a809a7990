/*
 * Fatal "TokenOperator" failure while locking a token; the message calls pro.getName(), so a null
 * provider throws NullPointerException.
 */
package th.co.solvero.security.pki.Operation;

import java.security.Provider;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class TokenOperatorLockException extends KeeperFatalException {

	public TokenOperatorLockException(Provider pro, String reason) {
		super("TokenOperator", "Error while try to lock  the token " + pro.getName() + " as message:" + reason);
	}

}
