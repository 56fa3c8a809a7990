package th.co.solvero.security.pki.Transport;

import java.util.HashMap;
import java.util.Properties;

/**
 * Generic transport header. The map holds the raw header fields of a response (an HTTP response
 * has a null key for its status line, which a HashMap accepts); the named fields are kept apart
 * so those raw fields cannot overwrite them.
 */
public class TransportHeader extends HashMap<String, Object> {
	private TransportProtocol protocol;
	private String contentType;
	private String encoding;
	/**
	 * Filled from URLConnection.getContentLength, which gives -1 when the length is unknown.
	 */
	private int contentLength;
	/**
	 * Filled from URLConnection.getLastModified, which gives 0 when the server sent none.
	 */
	private long lastModify;
	private String statusText;
	private String name;
	private String fileName;
	private String subject;
	/**
	 * Extra request fields; the HTTP connector sends each one as a request header.
	 */
	private Properties requestParam = new Properties();

	public TransportHeader() {
		super();
	}

	public TransportHeader(TransportProtocol protocol) {
		super();
		this.protocol = protocol;
	}

	/**
	 * A header built from a MIME type has no protocol, so getProtocol returns null.
	 */
	public TransportHeader(TransportMimeType mimeType) {
		super();
		setContentType(mimeType.getMimeType());
	}

	/**
	 * Copies the transport fields of the given header into this one. Only values that are set are
	 * copied, so a response header does not clear the name, file name or subject of this header.
	 */
	public void set(TransportHeader header) {
		if (header.getContentType() != null)
			contentType = header.getContentType();
		if (header.getEncoding() != null)
			encoding = header.getEncoding();
		if (header.getStatusText() != null)
			statusText = header.getStatusText();
		if (header.getName() != null)
			name = header.getName();
		if (header.getFileName() != null)
			fileName = header.getFileName();
		if (header.getSubject() != null)
			subject = header.getSubject();
		// Length and modification time are always copied, so a source header that never set them
		// writes its -1 or 0 over this header's values.
		contentLength = header.contentLength;
		lastModify = header.lastModify;
		// Raw fields are merged, and keys from the given header replace existing ones.
		putAll(header);
	}

	public TransportProtocol getProtocol() {
		return protocol;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public Properties getRequestParam() {
		return requestParam;
	}
}
