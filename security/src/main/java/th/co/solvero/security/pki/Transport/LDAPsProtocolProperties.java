/*
 * LDAPS parameter set, tagged with its protocol name and holding no preset parameters.
 */
package th.co.solvero.security.pki.Transport;

public class LDAPsProtocolProperties extends ProtocolProperties {

	public LDAPsProtocolProperties() {
		super(TransportProtocol.LDAPS_PROTOCOL);
	}
}
