/*
 * Uploads one file to a file upload service over HTTP and keeps the server's reply. Callers build
 * the client, set the request with setRequest and, optionally, credentials and a target name, then
 * call transfer. transfer pairs the request with an empty FileUploadDataPackage, sends it and
 * fills that package from the reply, which getResponse returns afterwards.
 */
package th.co.solvero.security.pki.x.FileUpload;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.URL;

import th.co.solvero.security.pki.Transport.HTTPConnector;
import th.co.solvero.security.pki.Transport.InvalidProtocolNameException;
import th.co.solvero.security.pki.Transport.UnSupportProtocolException;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsPackage;

public class FileUploadClient{
	private FileUploadDataPackage 	reqPkg;
	private AuthorityService 		as;
	private PKITrnsPackage 			trnsPkg;

	public FileUploadClient(URL url) throws InvalidProtocolNameException {
		as = new AuthorityService(ServiceName.FILEUPLOAD);
		as.setURL(url);
	}

	public FileUploadClient(String host, String path, int port) {
		as = new AuthorityService(ServiceName.FILEUPLOAD, ProtocolName.HTTP, host, path);
		as.setPort(port);
	}
	
	public FileUploadClient(String host, String path) {
		// Port 80 is the default HTTP port.
		this(host, path, 80);
	}
	
	public void setAuthen(String username, String password){
		as.setAuthen(new PasswordAuthentication(username, password.toCharArray()));
	}

	public void setTargetFileName(String targetFileName) {
		// Needs setRequest first, since it writes into the request package's header; a later
		// setRequest discards this name.
		reqPkg.getHeader().setFileName(targetFileName);
	}

	public void transfer() throws UnSupportProtocolException, IOException {
		// Create PKITrnsPackage with the upload request and an empty response package
		trnsPkg = new PKITrnsPackage(reqPkg, new FileUploadDataPackage());
		
		// A fresh connection is built on each call from the current credentials and URL.
		HTTPConnector conn = new HTTPConnector(as.getAuthen(), as.getStringUrl());
		conn.setTraceMode(true);
		conn.setContentType(trnsPkg.getContentType());
		conn.send(trnsPkg);
		conn.receive(trnsPkg);
	}
	
	public void setRequest(String path) throws FileNotFoundException, IOException{
		reqPkg  = new FileUploadDataPackage(path);
	}

	public void setRequest(FileUploadDataPackage req) {
		reqPkg  = req;
	}
	
	public FileUploadDataPackage getResponse() throws IOException{
		// Valid only after transfer; the cast holds because transfer creates the response as a
		// FileUploadDataPackage.
		return (FileUploadDataPackage)trnsPkg.getResponsePackage();
	}
}
