package th.co.solvero.security.pki.HouseKeeping;

/**
 * This exception alert for kind of profile or Registered Agent Profile that
 * keeper (or program) couldn't locate the profile or Agent Profile it's looking
 * for
 */

@SuppressWarnings("serial")
public class ProfileNotFoundException extends Exception {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * construct ProfileNotFoundException which it will indicates that program
	 * couldn't locate the profile or Agent Profile it's looking for
	 * 
	 * @param profileID
	 *            String type of profile ID (or Agent Profile ID) that program
	 *            couldn't locate
	 */
	public ProfileNotFoundException(String profileID) {
		// The message is the given ID followed by two spaces and "not found in list"; a null ID
		// shows as "null".
		super(profileID + "  not found in list");
	}
}
