/*
 * Wraps encoded enveloped-data bytes as a read-only JavaMail data source for an smime.p7m part;
 * every getInputStream call starts a fresh stream over the same array.
 */
package th.co.solvero.security.pki.SMIME;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Read-only data source over the DER bytes of a CMS ContentInfo, typed as enveloped-data (smime.p7m).
 */
public class P7MEnvelopedDataSource implements DataSource {

	private byte[] data;

	public P7MEnvelopedDataSource(byte[] data) {
		// The array is kept, not copied, so later changes to it show in every stream.
		this.data = data;
	}

	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("P7MEnvelopedDataSource is read only");
	}

	public String getContentType() {
		// Built anew on each call, so the string carries the smime-type and name parameters.
		return SMIMEContentType.createP7MEnvelopedDataContentType().toString();
	}

	public String getName() {
		return SMIMESPEC.P7MIME_FILENAME_VALUE;
	}
}
