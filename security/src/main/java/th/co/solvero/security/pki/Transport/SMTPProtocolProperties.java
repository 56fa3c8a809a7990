/*
 * Property set that SMTPConnector.setProps accepts; any other set makes it throw.
 */
package th.co.solvero.security.pki.Transport;

public class SMTPProtocolProperties extends ProtocolProperties {

	public SMTPProtocolProperties() {
		super(TransportProtocol.SMTP_PROTOCOL);
	}
}
