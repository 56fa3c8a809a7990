package th.co.solvero.security.pki.Transport;

import java.io.IOException;
import java.net.URLConnection;
import java.util.NoSuchElementException;

/**
 * Writes packages into and reads them out of the body of a URL connection.
 */
public interface TransportLoader {
	/**
	 * Order of use: setConnection; then openOutContainer, write per package, closeOutContainer;
	 * then openInContainer, read per part, closeInContainer. A URLConnection takes no more output
	 * once its input has been read.
	 */
	public void setConnection(URLConnection conn) throws IOException;
	public void openOutContainer(TransportHeader header) throws IOException;
	public void write(TransportPackage pkg) throws IOException;
	public void closeOutContainer() throws IOException;
	public void openInContainer() throws IOException;
	public void read(TransportPackage pkg) throws IOException, NoSuchElementException;
	public void closeInContainer() throws IOException;
}
