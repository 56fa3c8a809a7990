/*
 * Holds an agent name and a PinCode built from a password string; the constructors and
 * setPassphase each wrap the text in a fresh PinCode.
 */
package samples;

import th.co.solvero.security.pki.PinCode;

public class AuthenPackage {
	private String agent;
	private PinCode pin;

	public AuthenPackage() {
		this.agent = "";
		this.pin = new PinCode("");
	}

	public AuthenPackage(String user, String password) {
		this.agent = user;
		this.pin = new PinCode(password);
	}

	public String getAgent() {
		return this.agent;
	}

	public PinCode getPassphase() {
		return this.pin;
	}

	public void setAgent(String user) {
		this.agent = user;
	}

	public void setPassphase(String password) {
		this.pin = new PinCode(password);
	}

	/**
	 * Unlike the no-argument constructor, reset leaves the agent null rather than empty.
	 */
	public void reset() {
		this.agent = null;
		this.pin = new PinCode("");
	}
}
