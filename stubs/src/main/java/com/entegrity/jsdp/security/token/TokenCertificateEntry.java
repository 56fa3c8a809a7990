/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's TokenCertificateEntry: a certificate object of a Token with its trusted flag.
 */
package com.entegrity.jsdp.security.token;

import java.security.cert.X509Certificate;

public class TokenCertificateEntry {

	private final X509Certificate certificate;

	private final boolean trusted;

	TokenCertificateEntry(X509Certificate certificate, boolean trusted) {
		this.certificate = certificate;
		this.trusted = trusted;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public boolean isTrusted() {
		return trusted;
	}
}
