/*
 * Fatal "TokenOperator" failure of a general token operation; the message starts with
 * pro.getName(), so pro must be non-null.
 */
package th.co.solvero.security.pki.Operation;

import java.security.Provider;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class TokenOperatorOperationFailException extends KeeperFatalException {

	public TokenOperatorOperationFailException(Provider pro, String reason) {
		super("TokenOperator", pro.getName() + "'s token  fail as message:" + reason);
	}

}
