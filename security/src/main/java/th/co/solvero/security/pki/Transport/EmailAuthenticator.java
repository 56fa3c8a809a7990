/*
 * Supplies credentials to JavaMail: the authenticator starts with a default user and password,
 * setPasswordAuthentication replaces them, and the session gets whichever pair is current when it
 * asks.
 */
package th.co.solvero.security.pki.Transport;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class EmailAuthenticator extends Authenticator {
	private PasswordAuthentication authen;

	public EmailAuthenticator() {
		super();
		authen = new PasswordAuthentication("anonymouse", "guest@mail.example");
	}

	/**
	 * @param authen
	 *            the authen to set
	 */
	public void setPasswordAuthentication(PasswordAuthentication authen) {
		this.authen = authen;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return authen;
	}

}
