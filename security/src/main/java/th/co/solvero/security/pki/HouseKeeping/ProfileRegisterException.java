package th.co.solvero.security.pki.HouseKeeping;

/**
 * This exception alert for mistake of init or register the Registered Agent
 * Profile
 */

@SuppressWarnings("serial")
public class ProfileRegisterException extends Exception {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * Construct this ProfileRegisterException exception
	 * 
	 * @param step
	 *            String type of description where it occur error
	 * @param mess
	 *            String type of mistake message
	 */
	public ProfileRegisterException(String step, String mess) {
		// Example: step "load", mess "bad tag" gives "There is mistake in load as the message :bad
		// tag".
		super("There is mistake in " + step + " as the message :" + mess);
	}

	/**
	 * Construct this ProfileRegisterException exception
	 * 
	 * @param mess
	 *            String type of mistake message
	 */
	public ProfileRegisterException(String mess) {
		// Uses " any step " as the step when no step is known, keeping the same message form.
		this(" any step ", mess);
	}
}
