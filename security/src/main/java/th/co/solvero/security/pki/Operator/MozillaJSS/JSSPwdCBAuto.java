package th.co.solvero.security.pki.Operator.MozillaJSS;

import org.mozilla.jss.util.Password;
import org.mozilla.jss.util.PasswordCallback;
import org.mozilla.jss.util.PasswordCallbackInfo;

/**
 * JSS PasswordCallback Auto, password stores in the string variable 
 * 
 * 
 */
public class JSSPwdCBAuto implements PasswordCallback {
	/**
	 * Unused, as this class is not Serializable.
	 */
	public static final long serialVersionUID = 1;

	private String pin;

	/**
	 * Constructor, set the pin
	 * 
	 * @param pin the PIN
	 */
	public JSSPwdCBAuto(String pin) {
		this.pin = pin;
	}

	/**
	 * Get the PIN for manager without popup password input panel
	 * 
	 * @param pci password call back information
	 * @return password from the stored PIN
	 * @throws PasswordCallback.GiveUpException
	 */
	public Password getPasswordFirstAttempt(PasswordCallbackInfo pci)
		throws PasswordCallback.GiveUpException {

		// The stored PIN is offered once; a later attempt gives up instead of repeating it.
		return new Password(pin.toCharArray());
	}

	/**
	 * Gives up, as the stored PIN was already offered and cannot change.
	 */
	public Password getPasswordAgain(PasswordCallbackInfo pci)
		throws PasswordCallback.GiveUpException {

		throw new PasswordCallback.GiveUpException();
	}
}
