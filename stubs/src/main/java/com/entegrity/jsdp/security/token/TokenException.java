/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's TokenException for th.co.solvero.security.pki.Operator.WSJSDP.
 */
package com.entegrity.jsdp.security.token;

public class TokenException extends Exception {

	public TokenException(String message) {
		super(message);
	}
}
