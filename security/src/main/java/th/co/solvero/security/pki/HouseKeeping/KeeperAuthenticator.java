/*
 * Source of PINs for an agent, with one method to set a lock and one to open; either may be
 * cancelled.
 */
package th.co.solvero.security.pki.HouseKeeping;

import th.co.solvero.OperationCancelException;
import th.co.solvero.security.pki.PinCode;

public interface KeeperAuthenticator {
	public PinCode getLockPinCode(String who) throws OperationCancelException ;
	public PinCode getOpenPinCode(String who) throws OperationCancelException ;
}
