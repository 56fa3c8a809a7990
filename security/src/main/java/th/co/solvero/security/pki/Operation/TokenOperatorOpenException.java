/*
 * Fatal "TokenOperator" failure while opening a token connection; the message embeds
 * pro.getName(), so pro must not be null.
 */
package th.co.solvero.security.pki.Operation;

import java.security.Provider;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class TokenOperatorOpenException extends KeeperFatalException {

	public TokenOperatorOpenException(Provider pro, String reason) {
		super("TokenOperator", "Error while open token connection on " + pro.getName() + " as message:" + reason);
	}

}
