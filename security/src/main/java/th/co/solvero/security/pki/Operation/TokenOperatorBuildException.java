/*
 * Fatal "TokenOperator" failure while building a token connection; pro must be non-null because
 * its getName() goes into the message.
 */
package th.co.solvero.security.pki.Operation;

import java.security.Provider;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class TokenOperatorBuildException extends KeeperFatalException {

	public TokenOperatorBuildException(Provider pro, String reason) {
		super("TokenOperator", "Error while build connection on " + pro.getName() + " as message:" + reason);
	}

}
