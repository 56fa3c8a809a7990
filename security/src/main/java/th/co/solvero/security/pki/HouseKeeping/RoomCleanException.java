package th.co.solvero.security.pki.HouseKeeping;

@SuppressWarnings("serial")
public class RoomCleanException extends KeeperFatalException {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * construct RoomCleanException object
	 * 
	 * @param message
	 *            String type of message of this exception
	 */
	public RoomCleanException(String message) {
		// Uses the same "Room" label as RoomBuildException, but signals a cleaning failure.
		super("Room", message);
	}
}
