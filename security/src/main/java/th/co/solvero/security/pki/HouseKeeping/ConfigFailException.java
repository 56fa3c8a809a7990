/*
 * Checked exception for configuration loading errors that records the failed step and a message.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class ConfigFailException extends Exception {

	public ConfigFailException(String step,String message) {
		super("Configuration file loading error:"+step+" Message:"+message);
	}

}
