/*
 * Authenticator that returns the one PinCode given at construction for every lock and open
 * request, whatever the agent, and never prompts.
 */
package th.co.solvero.security.pki.HouseKeeping;

import th.co.solvero.OperationCancelException;
import th.co.solvero.security.pki.PinCode;

public class KeeperDumpAuthenticator implements KeeperAuthenticator {
	private PinCode pin;
	/**
	 * The pin is stored and returned by reference, so every caller gets the same object.
	 */
	public KeeperDumpAuthenticator(PinCode pin){this.pin = pin;}
	/* (non-Javadoc)
	 * @see th.co.solvero.security.pki.HouseKeeping.KeeperAuthenticator#getLockPinCode(java.lang.String)
	 */
	public PinCode getLockPinCode(String who)
			throws OperationCancelException {
		return pin;
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.pki.HouseKeeping.KeeperAuthenticator#getOpenPinCode(java.lang.String)
	 */
	public PinCode getOpenPinCode(String agent)
			throws OperationCancelException {
		return pin;
	}

}
