/*
 * Holds raw bytes for an upload or a reply in an in-memory buffer, with a FileUploadHeader
 * attached. The path constructor loads a whole file and records its name in the header. decode
 * replaces the buffer with everything read from a stream, and encode writes the buffer out
 * unchanged, so the TransportEncodeFormat argument has no effect.
 */
package th.co.solvero.security.pki.x.FileUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKITrnsHeader;

public class FileUploadDataPackage implements PKIDataPackage {
	private ByteArrayOutputStream buff;
	private PKITrnsHeader 	header = new FileUploadHeader();

	public static FileUploadDataPackage getInstance(){
		return new FileUploadDataPackage();
	}
	
	public FileUploadDataPackage() {
		super();
		buff = new ByteArrayOutputStream();
	}
	
	public OutputStream getOutputStream(){
		// Exposes the live buffer, so bytes written here become the package content without a
		// copy.
		return buff;
	}

	public FileUploadDataPackage(String path) throws FileNotFoundException, IOException {
		this();
		File file = new File(path);
		FileInputStream fin = new FileInputStream(file);
		int c;
		while( (c=fin.read()) > -1 ) buff.write(c);
		fin.close();
		// Only the last path element is kept: for example, /tmp/a.bin gives a.bin.
		header.setFileName(file.getName());
	}

	/**
	 * Load form input stream
	 * 
	 * @param input
	 * @throws IOException
	 */
	public void decode(InputStream input, TransportEncodeFormat encoding) throws IOException {
		int c;
		// A new buffer drops earlier content instead of appending to it.
		buff = new ByteArrayOutputStream();
		while( (c = input.read()) > -1 ) buff.write(c);
	}

	/**
	 * Save to output stream
	 * 
	 * @param output
	 * @throws IOException
	 */
	public void encode(OutputStream output, TransportEncodeFormat encoding) throws IOException {
		output.write(buff.toByteArray());
	}

	/**
	 * get Header
	 * 
	 * @return transport header
	 */
	public PKITrnsHeader getHeader() {
		return header;
	}

	/**
	 * set Header
	 */
	public void setHeader(PKITrnsHeader pkiTypeHeader) {
		header = pkiTypeHeader;
	}
	
	/**
	 * set TransportHeader
	 */
	public void setTrnsHeader(TransportHeader header) {
		this.header.setTrnsHeader(header);
	}


	public PKITrnsHeader getTrnsHeader() {
		return header;
	}

}
