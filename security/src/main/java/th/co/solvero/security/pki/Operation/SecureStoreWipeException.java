/*
 * Soft failure for wiping, tagged with the same "Room" label as the soft store exception.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecureStoreWipeException extends KeeperSoftException {

	public SecureStoreWipeException(String reason) {
		super("Room", reason);
	}

}
