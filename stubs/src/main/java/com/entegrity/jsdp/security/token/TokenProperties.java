/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's TokenProperties: what a Token reports about itself.
 */
package com.entegrity.jsdp.security.token;

import java.util.Collection;

public class TokenProperties {

	private final boolean hardwareToken;

	private final boolean protectedAuthenticationPath;

	private final boolean randomNumberGenerator;

	private final Collection supportedMechanisms;

	TokenProperties(boolean hardwareToken, boolean protectedAuthenticationPath, boolean randomNumberGenerator,
			Collection supportedMechanisms) {
		this.hardwareToken = hardwareToken;
		this.protectedAuthenticationPath = protectedAuthenticationPath;
		this.randomNumberGenerator = randomNumberGenerator;
		this.supportedMechanisms = supportedMechanisms;
	}

	public boolean isHardwareToken() {
		return hardwareToken;
	}

	public boolean hasProtectedAuthenticationPath() {
		return protectedAuthenticationPath;
	}

	public boolean hasRandomNumberGenerator() {
		return randomNumberGenerator;
	}

	public Collection getSupportedMechanisms() {
		return supportedMechanisms;
	}
}
