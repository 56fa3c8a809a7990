package th.co.solvero.security.pki.HouseKeeping;

@SuppressWarnings("serial")
public class RoomConfigException extends Exception {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * construct RoomConfigException exception
	 * 
	 * @param mess
	 *            String type of mistake message
	 */
	public RoomConfigException(String mess) {
		// Example: mess "x" gives "Room Config Fail ,error message :x".
		super("Room Config Fail ," + "error message :" + mess);
	}
}
