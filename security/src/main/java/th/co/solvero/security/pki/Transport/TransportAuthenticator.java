package th.co.solvero.security.pki.Transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies credentials to java.net connections; until setPasswordAuthentication is called it
 * answers null, so no credentials are sent.
 */
public class TransportAuthenticator extends Authenticator {
	private PasswordAuthentication authen;

	/**
	 * Passing null clears the credentials again, so later requests get none.
	 */
	public void setPasswordAuthentication(PasswordAuthentication authen) {
		this.authen = authen;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return authen;
	}
}
