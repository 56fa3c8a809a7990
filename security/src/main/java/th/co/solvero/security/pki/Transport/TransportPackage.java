package th.co.solvero.security.pki.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A package a connector sends and fills with the reply: encode writes the request, decode reads
 * the response.
 */
public interface TransportPackage {
	public TransportHeader getHeader();
	public void setHeader(TransportHeader header);
	public void encode(OutputStream out) throws IOException;
	public void decode(InputStream in) throws IOException;
	public void encode(OutputStream out, TransportEncodeFormat format) throws IOException;
	public void decode(InputStream in, TransportEncodeFormat format) throws IOException;
	public String getContentType();
	public String getName();
	/**
	 * The SMTP connector reads the attachment from this stream and names its type with
	 * getContentType unless the connector has its own.
	 */
	public InputStream getInputStream() throws IOException;
	public OutputStream getOutputStream() throws IOException;
	public void flush() throws IOException;
}
