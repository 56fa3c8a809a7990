package th.co.solvero.security.pki.HouseKeeping;

@SuppressWarnings("serial")
public class RoomCloseException extends KeeperSoftException {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * construct RoomCloseException
	 * 
	 * @param message
	 *            String type of message of this exception
	 */
	public RoomCloseException(String message) {
		// Unlike the build and clean exceptions, this one extends KeeperSoftException rather than
		// KeeperFatalException.
		super("Room", message);
	}
}
