package th.co.solvero.security.pki.HouseKeeping;

/**
 * This exception alert that Registered Agent Profile haven't loaded or
 * initialize
 */

@SuppressWarnings("serial")
public class ProfileNotInitializedException extends Exception {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * construct ProfileNotInitializedException which it will alert
	 * that Registered Agent Profile haven't loaded or initialize
	 */
	public ProfileNotInitializedException() {
		// The message is fixed, so nothing about which profile was missing is carried.
		super("The inned Agent Profile wasn't initialized");
	}
}
