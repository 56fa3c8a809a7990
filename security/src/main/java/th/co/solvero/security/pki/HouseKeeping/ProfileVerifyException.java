package th.co.solvero.security.pki.HouseKeeping;

@SuppressWarnings("serial")
public class ProfileVerifyException extends Exception {
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * Construct exception by using parameter
	 * 
	 * @param name
	 *            String type of parameter name which wasn't verified
	 * @param value
	 *            String type of value of parameter that wasn't verified
	 */
	public ProfileVerifyException(String name, String value) {
		// Example: name "SN", value "12" gives "SN  wasn't verified as value 12".
		super(name + "  wasn't verified as value " + value);
	}
}
