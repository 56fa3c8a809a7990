/*
 * Writes a request body over a URLConnection, then reads the reply back part by part. The body is
 * either a single body or multipart parts separated by a fixed boundary. The connection is shared
 * state, so calls must run in this order: setConnection, openOutContainer, any write, uploadFile
 * or loadLocalFile calls, closeOutContainer, then openInContainer, hasNext and read, and
 * closeInContainer. Whether the header passed to openOutContainer starts with the MULTIPART prefix
 * decides how each later write and the closing line are framed.
 */
package th.co.solvero.security.pki.Transport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class HTTPTrnsLoader implements TransportLoader, MultiPartSPEC  {
	/**
	 * Boundary token written into the Content-type header and into every part delimiter line; it
	 * must not change between openOutContainer and closeOutContainer, or the parts will not match
	 * the header.
	 */
	public static String REQUEST_BOUNDARY = "6618418474";
	/**
	 * This field hides the MultiPartSPEC constant of the same name, so references inside this
	 * class resolve to it.
	 */
	public static String REQUEST_DELEMETER = "--";
	
	private URLConnection conn;
	private TransportHeader header;
	private PrintStream requester;
	private BufferedInputStream responder;
	private HTTPTrnsContent reponseContent;
	private Iterator parts;
	
	protected HTTPTrnsLoader() {
		
	}
	
	public void setConnection(URLConnection conn) throws IOException 
	{
		this.conn = conn;
	}
		
	/************************************************************************/
	/* Write the out-stream format 
	/* The output format is:
	/* 
	/* [Method] [HTTP V.] <CRLF>
	/* [HTTP_HEADER] <CRLF><CRLF>                # Blank line separated
	/* [Multipart Body]...
	/*
	/************************************************************************/
	public void openOutContainer(TransportHeader header) throws IOException  {
		
		this.header = header;
		if (header.getContentType().startsWith(MULTIPART)) {
			// Has part 
			conn.setRequestProperty("Content-type", header.getContentType()+"; boundary="+REQUEST_BOUNDARY);
			conn.setRequestProperty("Content-Length","1234");
		}
		else {
			// No parts
			conn.setRequestProperty("Content-type", header.getContentType());
		}
		// getOutputStream connects, and URLConnection refuses setRequestProperty once connected,
		// so every request header must be set above this line.
		requester = new PrintStream(conn.getOutputStream());
	}
	
	private void setEncoding() {
		if (header.getEncoding() != null) {
			conn.setRequestProperty("Content-transfer-encoding", header.getEncoding());
		}
	}
	
	public void write(TransportPackage pkg) throws IOException  {
		
		// Each part is a delimiter line, an optional Content-Disposition line, the part's own
		// Content-type, a blank line, the encoded body and a trailing blank line.
		if (header.getContentType().startsWith(MULTIPART)) {
			
			TransportHeader hdr = pkg.getHeader();
			requester.println(REQUEST_DELEMETER+REQUEST_BOUNDARY);
			// Only parts whose own type equals the form type, ignoring case, get a disposition
			// line, filled with the name and filename from the part header.
			if (hdr.getContentType().equalsIgnoreCase(MULTIPART_FORM.getMimeType())) {
				requester.println("Content-Disposition: form-data; name="+hdr.getName()+";  filename=\""+hdr.getFileName()+"\"");
			}
			requester.println("Content-type: "+hdr.getContentType());
			requester.println("");
			pkg.encode(requester);
			requester.println("");
		}
		else {
			// Without multipart the package is one body between blank lines; a second write
			// appends another body separated only by those lines.
			requester.println("");
			pkg.encode(requester);
			requester.println("");
		}
	}
	
	public void closeOutContainer() throws IOException  {
		
		if (header.getContentType().startsWith(MULTIPART)) {
			// The closing delimiter adds "--" after the boundary, as in "--6618418474--", marking
			// the last part.
			requester.println(REQUEST_DELEMETER+REQUEST_BOUNDARY+REQUEST_DELEMETER);
		}
		requester.println("");
		requester.flush();
		// Closing the PrintStream also closes the connection's output stream, so no more writes
		// are possible; the reply is read afterwards through openInContainer.
		requester.close();
	}
	
	/************************************************************************/
	/* Read the in-stream format 
	/* The input format is:
	/* 
	/* [Status Line] <CRLF>
	/* [HTTP_HEADER] <CRLF><CRLF>                # Blank line separated
	/* [Multipart Body] ...
	/*
	/************************************************************************/
	public void openInContainer() throws IOException  {
		
		// Parsing the response is left to HTTPTrnsContent; only its part iterator is kept here for
		// hasNext and read.
		reponseContent = new HTTPTrnsContent(conn);
		parts = reponseContent.iterator();
	}
	
	public boolean hasNext() {
		return parts.hasNext();		
	}
	
	public void read(TransportPackage pkg) throws IOException, NoSuchElementException  {
		
		if (parts.hasNext()) {
			// The header is taken from the response content object, not from the part being read.
			pkg.setHeader(reponseContent.getHeader());
			// Iterator elements are cast to HTTPPartContent, so any other element type throws
			// ClassCastException here.
			InputStream partReader = ((HTTPPartContent)parts.next()).getInputStream();
			pkg.decode(partReader);
		}
		else {
			throw new NoSuchElementException("Can not get next part content, There are no part in list.");
		}		
	}
	
	public void closeInContainer() throws IOException  {
		reponseContent.close();
	}

	/**
	 * Writes one form-data part holding the raw file bytes under the given name. It writes a
	 * delimiter whatever the container type, and requester exists only after openOutContainer.
	 */
	public void uploadFile(File file, String name) throws IOException 
	{
		requester.println(REQUEST_DELEMETER+REQUEST_BOUNDARY);
		requester.println("Content-Disposition: form-data; name="+name+";  filename=\""+file.getName()+"\"");
		requester.println("Content-type: *");
		requester.println("");
		FileInputStream fin = new FileInputStream(file);
		loadFromStream(fin);
		fin.close();
		requester.println("");
	}
	
	/**
	 * Same framing as uploadFile, but with an attachment disposition that carries only the file
	 * name.
	 */
	public void loadLocalFile(File file) throws IOException 
	{
		requester.println(REQUEST_DELEMETER+REQUEST_BOUNDARY);
		requester.println("Content-Disposition: attachment; filename=\""+file.getName()+"\"");
		requester.println("Content-type: *");
		requester.println("");
		FileInputStream fin = new FileInputStream(file);
		loadFromStream(fin);
		fin.close();
		requester.println("");
	}
	
	/**
	 * Chunk size is the smaller of in.available() and 1024, and the loop stops once a read returns
	 * zero or -1; 2500 available bytes go out as 1024, 1024 and 452, then a zero-size read ends
	 * it.
	 */
	private void loadFromStream(InputStream in) throws IOException 
	{
		int bytesAvailable = in.available();
		int maxBufferSize = 1024;
		int bufferSize = Math.min(bytesAvailable,maxBufferSize);
		byte[] buffer = new byte[bufferSize];
		int b = in.read(buffer,0,bufferSize);
		while(b > 0) {
			requester.write(buffer, 0, b);
            bytesAvailable = in.available();
            bufferSize = Math.min(bytesAvailable,maxBufferSize);
            b = in.read(buffer, 0, bufferSize);
		}
	}	
}
