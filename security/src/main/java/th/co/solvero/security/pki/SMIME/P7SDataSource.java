package th.co.solvero.security.pki.SMIME;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Read-only data source over the DER bytes of a CMS ContentInfo, typed as a detached signature (smime.p7s).
 */
public class P7SDataSource implements DataSource {

	/**
	 * The array is kept as given. Changes the caller makes to it later show up in every stream
	 * opened afterwards.
	 */
	private byte[] data;

	public P7SDataSource(byte[] data) {
		this.data = data;
	}

	public InputStream getInputStream() throws IOException {
		// Each call starts a new stream at byte 0, so the content can be read more than once.
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("P7SDataSource is read only");
	}

	public String getContentType() {
		// Built fresh on every call, announcing a detached signature.
		return SMIMEContentType.createP7SContentType().toString();
	}

	public String getName() {
		return SMIMESPEC.P7S_FILENAME_VALUE;
	}
}
