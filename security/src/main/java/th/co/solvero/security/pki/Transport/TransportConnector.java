/*
 * Common contract for protocol connectors: set them up with open, setAuthen, setProps and the
 * addresses, then move packages with send or receive, or with a request that sends one package and
 * fills another with the reply.
 */
package th.co.solvero.security.pki.Transport;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;

import th.co.solvero.security.pki.ASN1Exception;

/**
 * One connection to an authority service; TransportProtocol.getConnector hands out the connector
 * that fits the service protocol.
 */
public interface TransportConnector {
	public void open(PasswordAuthentication authenToken, String url, boolean readable, boolean writable) throws IOException;
	public void lock();
	public void release();
	public void close();
	public void setAuthen(PasswordAuthentication authenToken);
	public void setSender(String addr) throws IllegalArgumentException;
	public void addRecipient(String addr) throws IllegalArgumentException;
	/**
	 * In SMTPConnector a null value falls back to the package's own content type.
	 */
	public void setContentType(String contentType) throws IllegalArgumentException;
	public void setMethod(String method) throws ProtocolException;
	public void send(TransportPackage pkg) throws IOException;
	public void receive(TransportPackage pkg) throws IOException;
	/**
	 * req is sent and res is meant to take the reply; SMTPConnector only sends req and leaves res
	 * as it is.
	 */
	public void multipartRequest(TransportPackage req, TransportPackage res) throws IOException, ASN1Exception;
	public void inLineRequest(TransportPackage req, TransportPackage res) throws IOException, ASN1Exception;
	public void setTraceMode(boolean tracing);
	public void setProps(ProtocolProperties props) throws UnSupportProtocolPropertyException;
}
