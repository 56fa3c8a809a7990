/*
 * HTTPS parameter set seeded with proxy settings: proxySet defaults to "false", and proxy host,
 * port, user and password start as the UNDEFINE placeholder.
 */
package th.co.solvero.security.pki.Transport;

public class HTTPsProtocolProperties extends ProtocolProperties {

	public static String PROXY_SET = "proxySet";
	public static String PROXY_HOST = "proxyHost";
	public static String PROXY_PORT = "proxyPort";
	public static String PROXY_USER = "proxyUser";
	public static String PROXY_PASSWORD = "proxyPassword";
	
	public HTTPsProtocolProperties() {
		super(TransportProtocol.HTTPS_PROTOCOL);
				
		setParameter(PROXY_SET,"false");
		setParameter(PROXY_HOST);
		setParameter(PROXY_PORT);
		setParameter(PROXY_USER);
		setParameter(PROXY_PASSWORD);
	}
}
