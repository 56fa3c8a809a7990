/*
 * Wraps an Authority so a list or combo box shows its name through toString and hands back the
 * same Authority object.
 */
package ui.ca;

import th.co.solvero.security.pki.Trusted.Authority;

public class AuthorityItem {

	Authority auth;
	public AuthorityItem(Authority auth) {
		this.auth = auth;
	}
	@Override
	public String toString() {
		return auth.getName();
	}

	public Authority getAuthority() {
		return auth;
	}

}
