package th.co.solvero.security.pki.HouseKeeping;

@SuppressWarnings("serial")
public class RoomBuildException extends KeeperFatalException {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * Construct this RoomBuildException
	 * 
	 * @param message
	 *            String type of message that indicates the description of
	 *            exception
	 */
	public RoomBuildException(String message) {
		// The first argument "Room" is passed to KeeperFatalException, so this is a fatal keeper
		// failure.
		super("Room", message);
	}
}
