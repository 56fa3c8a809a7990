/*
 * Holds HTTP proxy settings under fixed keys. proxySet starts at false and the other four keys are
 * registered with no value; HTTPConnector reads them when it opens a connection.
 */
package th.co.solvero.security.pki.Transport;

public class HTTPProtocolProperties extends ProtocolProperties{
	public static String PROXY_SET = "proxySet", PROXY_HOST = "proxyHost", PROXY_PORT = "proxyPort",
						 PROXY_USER="proxyUser", PROXY_PASSWORD = "proxyPassword";
	public HTTPProtocolProperties(){
		super(TransportProtocol.HTTP_PROTOCOL);
		this.setParameter(PROXY_SET, "false");
		this.setParameter(PROXY_HOST);
		this.setParameter(PROXY_PORT);
		this.setParameter(PROXY_USER);
		this.setParameter(PROXY_PASSWORD);
	}

}
