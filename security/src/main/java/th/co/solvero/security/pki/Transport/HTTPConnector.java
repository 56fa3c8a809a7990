/*
 * Runs one HTTP exchange over HttpURLConnection for the transport layer. Each public constructor
 * calls open, which builds the connection, attaches this instance's authenticator, sets the input
 * and output flags, and runs init to set fixed request headers, create the loader and apply any
 * proxy settings from props. setProps therefore has to come before open to take effect, as the
 * three-argument constructor does. A request then goes through send or one of the request methods,
 * which add headers, have the loader or the package write the body, connect, and read the reply
 * back through the same loader.
 */
package th.co.solvero.security.pki.Transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import java.util.Base64;

import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.utils.Assert;

public class HTTPConnector implements TransportConnector{
 	public static TransportHeader MULTIPART = new MultipartTransportHeader(ProtocolName.HTTP);
	private HttpURLConnection connection;
	private PrintStream requester;
	private BufferedInputStream responder;
	/**
	 * Read by send. It starts false, so send fails its assertion until release sets it, and lock
	 * clears it again.
	 */
	private boolean avariable;
	private TransportLoader loader;
	private boolean tracing;
	private int state = 0;
	private HTTPProtocolProperties props;
	private TransportAuthenticator authen = new TransportAuthenticator();
	
	protected HTTPConnector(){
		super();
	}
	
	public HTTPConnector( String url) throws IOException{
		this(null, url);
	}
	public HTTPConnector(PasswordAuthentication authenToken, String url) throws IOException{
		this();
		open(authenToken, url, true, true);
	}

	public HTTPConnector(PasswordAuthentication authenToken, String url, ProtocolProperties props) throws UnSupportProtocolPropertyException, IOException{
		this();
		setProps(props);
		open(authenToken, url, true, true);
	}
	
	/**
	 * Binds the loader to the current connection before returning it. The loader is only created
	 * in init, so open must already have run.
	 */
	public TransportLoader getLoader() throws IOException{
		loader.setConnection(this.connection);
		return loader;
	}

	/**
	 * Runs from open after the connection exists but before it connects, since request properties
	 * can only be set before connecting. The proxy branch reads the stored props, which must
	 * already be set.
	 */
	private void init(){
		this.loader = new HTTPTrnsLoader();
		this.connection.setAllowUserInteraction(true);
		this.connection.setUseCaches(false);
		this.connection.setDefaultUseCaches(false);
		this.connection.setRequestProperty("sun.net.client.defaultConnectTimeout", "600");
		this.connection.setRequestProperty("sun.net.client.defaultReadTimeout", "600");
		this.connection.setRequestProperty("Accept-Charset", "iso-8859-2,*,utf-8");
		this.connection.setRequestProperty("Accept-Language", "en");
		if(props != null){
			String proxySet = props.getProperty(HTTPProtocolProperties.PROXY_SET);
			String proxyHost = props.getProperty(HTTPProtocolProperties.PROXY_HOST);
			String proxyPort = props.getProperty(HTTPProtocolProperties.PROXY_PORT);
			String proxyUser = props.getProperty(HTTPProtocolProperties.PROXY_USER);
			String proxyPassword = props.getProperty(HTTPProtocolProperties.PROXY_PASSWORD);
			// A missing or empty user is replaced by placeholder credentials.
			if (proxyUser == null || proxyUser.length() == 0) {
				proxyUser = "USER";
				proxyPassword = "PASSWORD";
			}
			String proxyAuthorization = null;
			String auth = proxyUser + ":" + proxyPassword;
			// Basic credentials are user:password in Base64 of the platform-default bytes. For
			// user u and password p the value is Basic dTpw.
			proxyAuthorization = "Basic " + Base64.getEncoder().encodeToString(auth.getBytes());
			// Only a proxySet of TRUE, in any case, sends the header. The set, host and port
			// values are then written into the process-wide system properties, where any other
			// code in the JVM can see them.
			if ("TRUE".equalsIgnoreCase(proxySet)) {
				this.connection.setRequestProperty("Proxy-Authorization", proxyAuthorization);
				System.getProperties().put(HTTPProtocolProperties.PROXY_SET, proxySet);
				System.getProperties().put(HTTPProtocolProperties.PROXY_HOST, proxyHost);
				System.getProperties().put(HTTPProtocolProperties.PROXY_PORT, proxyPort);
			}
		}
	}
	/**
	 * Replaces any earlier connection held by this instance. openConnection does not contact the
	 * server yet, so the setup in init and later header calls still apply until submit or a stream
	 * access connects.
	 */
	public void open(PasswordAuthentication authenToken, String urlString, boolean readable, boolean writable) throws IOException {
		URL url = new URL(urlString);
		this.connection = (HttpURLConnection) url.openConnection();
		// This instance's authenticator answers challenges for its own connection only.
		this.connection.setAuthenticator(authen);
		this.connection.setDoOutput(writable);
		this.connection.setDoInput(readable);
		this.init();
		// Runs after init, so a null token keeps the authenticator's existing credentials.
		setAuthen(authenToken);
	}

	/**
	 * addRequestProperty appends rather than replaces, so calling this twice with the same header
	 * sends each value twice.
	 */
	public void setRequestParams(TransportHeader header){
		Properties reqParams = header.getRequestParam();
		Iterator keys = reqParams.keySet().iterator();
		while(keys.hasNext()){
			String key = (String)keys.next();
			this.connection.addRequestProperty(key, (String)reqParams.get(key));
		}
	}

	public void setMethod(String method) throws ProtocolException {
		this.connection.setRequestMethod(method);
	}
	public void setTraceMode(boolean tracing) {
		this.tracing = tracing;
	}

	public void submit() throws IOException {
		this.connection.connect();
	}
	
	public void setAuthen(PasswordAuthentication authenToken) {
		if(authenToken != null)
			authen.setPasswordAuthentication(authenToken);
	}
	
	public void lock(){
		this.avariable = false;
	}
	
	public void release(){
		this.avariable = true;
	}
	
	public void close() {
		this.connection.disconnect();
	}

	/**
	 * Order matters: headers are added first, then the loader opens its output container, writes
	 * the package and closes the container, and only then does submit connect.
	 */
	public void send(TransportPackage pkg) throws IOException {
		Assert._assert(avariable, "The connection have not avariable ...");
		this.setRequestParams(pkg.getHeader());
		loader.setConnection(this.connection);
		loader.openOutContainer(pkg.getHeader());
		loader.write(pkg);
		loader.closeOutContainer();
		submit();
	}

	/**
	 * Mirrors send: the loader is rebound to this connection, its input container is opened, the
	 * package is filled, and the container is closed.
	 */
	public void receive(TransportPackage pkg) throws IOException {
		loader.setConnection(this.connection);
		loader.openInContainer();
		loader.read(pkg);
		loader.closeInContainer();
	}

	/**
	 * Recipients and senders belong to mail transports, so for HTTP this method and setSender do
	 * nothing.
	 */
	public void addRecipient(String addr) throws IllegalArgumentException {}

	public void setSender(String addr) throws IllegalArgumentException {}

	public void setContentType(String contentType) throws IllegalArgumentException {
		this.connection.setRequestProperty("Content-type", contentType);
	}

	/**
	 * The encoding header is set before getOutputStream, which connects the request, and after
	 * that request properties can no longer change. submit does nothing on an already connected
	 * connection, and the reply is then read into res.
	 */
	public void multipartRequest(TransportPackage req, TransportPackage res) throws IOException {
		if(req.getHeader().getEncoding() != null)
			this.connection.setRequestProperty("Content-transfer-encoding",req.getHeader().getEncoding());
		req.encode(this.connection.getOutputStream());
		submit();
		this.receive(res);
	}

	/**
	 * Sends no body of its own. It connects with whatever method and headers were set, then reads
	 * the reply into res.
	 */
	public void inLineRequest(TransportPackage req, TransportPackage res) throws IOException {
		submit();
		this.receive(res);
	}


	/**
	 * Writes the encoded package to a .der file under ./Matterial, named with the watch time. Any
	 * failure, including a missing directory, is ignored.
	 */
	private void snapshot(TransportPackage pkg) {;
		try{
			String fileName = "./Matterial/http_snapshot";
			File file = new File(fileName + "_" + Utils.getWacthTime() + ".der");
			FileOutputStream out = new FileOutputStream(file);
			pkg.encode(out);
			out.close();
		}catch(Exception ex){}
	}

	public void addQuery(String key, String value) {
		this.connection.addRequestProperty(key, value);
	}

	public void addRequest(String key, String value) {
		this.connection.addRequestProperty(key, value);
	}

	public String getField(String pfield) {
		return this.connection.getHeaderField(pfield);
	}

	/**
	 * True only when the req-status header equals Finish, ignoring case. A missing header gives
	 * null, the call throws NullPointerException, and the result stays false.
	 */
	public boolean isRequestCompleate() {
		boolean rtn = false;
		try{
			if(this.connection.getHeaderField("req-status").equalsIgnoreCase("Finish"))
				rtn = true;
		}catch(NullPointerException ex) {rtn = false;}
		return rtn;
	}

	/**
	 * Copies the body one byte at a time until end of stream, then closes the input. The output
	 * stream is left open for the caller.
	 */
	public void getContent(OutputStream out) throws MalformedURLException, IOException {
		String rtn = "";
		int c;
		InputStream in = this.connection.getInputStream();;
		while ((c = in.read()) != -1) {
			out.write(c);
		}
		in.close();
	}


	public void showHeader(){
		for(int i = 1; i<this.connection.getContentLength(); i++){
			String key = this.connection.getHeaderFieldKey(i);
			if(key == null) break;
			System.out.println(this.connection.getHeaderFieldKey(i) + " = " + this.connection.getHeaderField(i));
		}
	}

	public void showContent() throws IOException{
		int c;
		InputStream in = this.connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while((c = in.read()) != -1)
			out.write(c);
		System.out.println(out.toString());
		in.close();
		out.close();
	}

	/**
	 * getErrorStream returns null when the server sent no error body, and then nothing is printed.
	 */
	public void showError() throws IOException{
		int c;
		InputStream in = this.connection.getErrorStream();
		if(in == null) return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while((c = in.read()) != -1)
			out.write(c);
		System.out.println(out.toString());
		in.close();
		out.close();
	}
	
	/**
	 * A null argument leaves the current props unchanged. Any other properties type than
	 * HTTPProtocolProperties is rejected, naming both protocols.
	 */
	public void setProps(ProtocolProperties props) throws UnSupportProtocolPropertyException{
		if(props != null){
			if(props instanceof HTTPProtocolProperties)
				this.props = (HTTPProtocolProperties)props;
			else 
				throw new UnSupportProtocolPropertyException(TransportProtocol.HTTP.getName(), props.getProtocolName());
		}
	}
}
