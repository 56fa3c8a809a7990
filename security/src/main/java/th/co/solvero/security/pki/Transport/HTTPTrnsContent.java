/*
 * Turns an HTTP response into a list of parts. The constructor copies the response metadata and
 * all header fields into a TransportHeader, then branches on the content type. For multipart it
 * takes the boundary from the Content-type parameters and parses the body into parts. Otherwise it
 * adds one part that passes the raw stream through unparsed. All parts share the one buffered
 * reader, which close releases.
 */
package th.co.solvero.security.pki.Transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

import th.co.solvero.security.pki.Trusted.ProtocolName;

public class HTTPTrnsContent extends ArrayList implements MultiPartSPEC{
	private TransportHeader header;
	private String contentBoundary;
	private BufferedInputStream reader;
	private String delemeter;
	private String terminator;
	private boolean isMultiPart = false;

	public HTTPTrnsContent(URLConnection conn) throws IOException {
		super();
		this.header = new TransportHeader(ProtocolName.HTTP);
		this.header.setContentType(conn.getContentType());
		this.header.setEncoding(conn.getContentEncoding());
		this.header.setContentLength(conn.getContentLength());
		this.header.setLastModify(conn.getLastModified());
		this.header.setStatusText(conn.getHeaderField("req-status"));
		/**
		 * Extract all header to internal header set ...
		 */
		this.header.putAll(conn.getHeaderFields());
		String ct = this.header.getContentType() == null ? "" : this.header
				.getContentType();
		if (ct.startsWith(MULTIPART)) {
			String header = conn.getHeaderField("Content-type");
			// Parameters split on "; " and then on "=", so boundary=abc gives a delimiter of --abc
			// and a terminator of --abc--. The first boundary parameter wins.
			String[] params = header.split("; ");
			for (int i = 1; i < params.length; i++) {
				String[] values = (String[]) params[i].split("=");
				if (values[0].equalsIgnoreCase("boundary")) {
					contentBoundary = values[1];
					break;
				}
			}
			delemeter = "--" + contentBoundary;
			terminator = delemeter + "--";
			isMultiPart = true;
			reader = new BufferedInputStream(conn.getInputStream());
			this.extractContent();
		} else {
			isMultiPart = false;
			reader = new BufferedInputStream(conn.getInputStream());
			HTTPPartContent part = new HTTPPartContent(reader, !isMultiPart);
			add(part);
		}
	}

	/**
	 * @return isMultiPart
	 */
	public boolean isMultipart() {
		return isMultiPart;
	}

	public void close() throws IOException {
		this.reader.close();
	}

	/**
	 * @return the header
	 */
	public TransportHeader getHeader() {
		return header;
	}

	/**
	 * Reads a line up to a CR and skips the LF after it. lineLen is never raised here, so the
	 * first CR always ends the line. The terminator is tested first because it also starts with
	 * the delimiter. A delimiter line hands the same reader to a new part, and other lines are
	 * dropped.
	 */
	public void extractContent() throws IOException {
		HTTPPartContent part;
		ByteArrayOutputStream lineBuff;
		String line;
		int b, lineLen = 0;
		boolean EOC = false;
		if (header.getContentType().startsWith(TransportMimeType.MUTIPART)) {
			while (!EOC) {
				lineBuff = new ByteArrayOutputStream();
				b = reader.read();
				while (b != -1) {
					if (b == 0x0d)
						if (lineLen == 0) { // Check for carriage return ...
							reader.read(); // Skip the LF that follows CR ...
							break;
						}
						else
							lineLen = 0;
					lineBuff.write(b);
					b = reader.read();
					if (b != -1) // be not mark the end of content :
						continue;// Continue read next byte ...
					else // b == -1 : beacuse of mack the end of content (stream)
						EOC = true;
				}
				if (!EOC) {
					line = lineBuff.toString();
					if (line.startsWith(terminator)) {
						EOC = true;
						break;
					} else if (line.startsWith(delemeter)) {
						part = new HTTPPartContent(reader);
						add(part);
						EOC = part.EOC;
					}
				}
			} // end of while(isEOC) ...
		}// end of extract content in case of contentType is multipart
		// container ....
		if (header.getContentType().startsWith(TransportMimeType.APPLICATION)) {
			// EOC carries over from the multipart loop. For application types, parts are read back
			// to back until one reaches the end of the stream.
			while (!EOC) {
				part = new HTTPPartContent(reader);
				add(part);
				EOC = part.EOC;
			}
		} // end of singlle message content ....
	}
}
