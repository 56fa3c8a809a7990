/*
 * Fatal "TokenOperator" failure for an unsupported operation; the reason follows the fixed prefix
 * directly after its comma.
 */
package th.co.solvero.security.pki.Operation;

import java.security.Provider;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class TokenOperationNotSupportException extends KeeperFatalException {

	public TokenOperationNotSupportException(Provider pro, String reason) {
		super("TokenOperator", "Operation not support," + reason);
	}

}
