/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's TokenTypeNotSupportedException for th.co.solvero.security.pki.Operator.WSJSDP.
 */
package com.entegrity.jsdp.security.token;

public class TokenTypeNotSupportedException extends Exception {

	public TokenTypeNotSupportedException(String message) {
		super(message);
	}
}
