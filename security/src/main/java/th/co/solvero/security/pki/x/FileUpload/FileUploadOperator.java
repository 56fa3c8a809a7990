package th.co.solvero.security.pki.x.FileUpload;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import th.co.solvero.security.pki.Transport.HTTPConnector;
import th.co.solvero.security.pki.Transport.InvalidProtocolNameException;
import th.co.solvero.security.pki.Transport.UnSupportProtocolException;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsPackage;

/**
 * FileUploadOperator sends a file to a FileUploadServer
 *
 */
public class FileUploadOperator{
	private FileUploadDataPackage 	reqPkg;
	private AuthorityService 		as;
	private PKITrnsPackage 			trnsPkg;
	/**
	 * Extra request parameters are sent with every transfer. Setting the same key again replaces
	 * its value.
	 */
	private Properties				reqs = new Properties();

	/**
	 * create FileUploadOperator from a URL
	 * @param url URL of FileUploadServer
	 * @throws InvalidProtocolNameException
	 */
	public FileUploadOperator(URL url) throws InvalidProtocolNameException {
		as = new AuthorityService(ServiceName.FILEUPLOAD);
		as.setURL(url);
	}

	/**
	 * create FileUploadOperator
	 * @param host host name of FileUploadServer
	 * @param path path of FileUploadServer
	 * @param port port of FileUploadServer
	 */
	public FileUploadOperator(String host, String path, int port) {
		as = new AuthorityService(ServiceName.FILEUPLOAD, ProtocolName.HTTP, host, path);
		as.setPort(port);
	}
	
	/**
	 * create FileUploadOperator use default port
	 * @param host host name of FileUploadServer
	 * @param path path of FileUploadServer
	 */
	public FileUploadOperator(String host, String path) {
		// Port 80 is the standard HTTP port.
		this(host, path, 80);
	}
	
	/**
	 * Set Authentication for FileUploadServer
	 * @param username username
	 * @param password password
	 */
	public void setAuthen(String username, String password){
		as.setAuthen(new PasswordAuthentication(username, password.toCharArray()));
	}

	/**
	 * Set target filename
	 * @param targetFileName name of file in server
	 */
	public void setTargetFileName(String targetFileName) {
		// Works only after setRequest, since reqPkg starts as null.
		reqPkg.getHeader().setFileName(targetFileName);
	}

	public void setQuery(String key, String value){
		reqs.setProperty(key, value);
	}
	/**
	 * Transfer file to FileUploadServer.
	 * Send request and get response
	 * @throws UnSupportProtocolException
	 * @throws IOException
	 */
	public void transfer() throws UnSupportProtocolException, IOException {
		// Create PKITrnsPackage with the upload request and an empty response package
		trnsPkg = new PKITrnsPackage(reqPkg, new FileUploadDataPackage());
		
		HTTPConnector conn = new HTTPConnector(as.getAuthen(), as.getStringUrl());
		// POST is set explicitly here, unlike in FileUploadClient.
		conn.setMethod("POST");
		conn.setTraceMode(true);
		conn.setContentType(trnsPkg.getContentType());
		// Parameters are added before send so they go out with the request. Properties gives no
		// guaranteed order for them.
		for(Enumeration keys=reqs.keys();keys.hasMoreElements();){
			String key = (String)keys.nextElement();
			String val = reqs.getProperty(key);
			conn.addRequest(key, val);
		}
		// send must come before receive, which decodes the reply into the empty response package.
		conn.send(trnsPkg);
		conn.receive(trnsPkg);
	}
	
	/**
	 * Set request file name
	 * @param path file name
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void setRequest(String path) throws FileNotFoundException, IOException{
		reqPkg  = new FileUploadDataPackage(path);
	}

	/**
	 * Set request 
	 * @param req
	 */
	public void setRequest(FileUploadDataPackage req) {
		reqPkg  = req;
	}
	
	/**
	 * Get Fileupload data response
	 * @return FileUploadDataPackage
	 * @throws IOException
	 */
	public FileUploadDataPackage getResponse() throws IOException{
		// Throws if transfer has not been called, since trnsPkg is null until then.
		return (FileUploadDataPackage)trnsPkg.getResponsePackage();
	}

}
