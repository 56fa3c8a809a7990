/*
 * LDAP parameter set, tagged with its protocol name and holding no preset parameters.
 */
package th.co.solvero.security.pki.Transport;

public class LDAPProtocolProperties extends ProtocolProperties {

	public LDAPProtocolProperties() {
		super(TransportProtocol.LDAP_PROTOCOL);
	}
}
