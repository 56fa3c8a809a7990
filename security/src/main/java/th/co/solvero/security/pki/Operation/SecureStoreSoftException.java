/*
 * Soft failure in the secure store; the base class gets the fixed "Room" label plus the caller's
 * reason.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecureStoreSoftException extends KeeperSoftException {

	public SecureStoreSoftException(String reason) {
		super("Room", reason);
	}

}
