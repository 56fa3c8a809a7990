package th.co.solvero.security.pki.Transport;

/**
 * A connector was given properties made for another protocol.
 */
public class UnSupportProtocolPropertyException extends UnSupportProtocolException 
{
	public UnSupportProtocolPropertyException(String protocolName, String propsProtocolName) {
		// For protocols HTTP and LDAP the operation reads "HTTP connector " and the message names
		// LDAP.
		super(protocolName+" connector ","properties of protocol "+propsProtocolName+" are not supported");
	}
}
