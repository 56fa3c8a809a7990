/*
 * Stores and fetches an encoded TransportPackage as one byte-array entry in an LDAP directory
 * through JNDI. open parses the URL into server, base DN and entry name, puts the provider URL and
 * credentials into the shared env table, and creates the DirContext that send, receive and close
 * then use. send rebinds the encoded bytes under the entry name, and receive looks them up and
 * decodes them, so open must come first.
 */
package th.co.solvero.security.pki.Transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import th.co.solvero.security.pki.ASN1Exception;

public class LDAPConnector implements TransportConnector 
{
	private String crlUrl;
	private String securityAuthentication;
	private String securityPrincaipal;
	private String securityCredentials;
	/**
	 * JNDI environment reused by every open; credentials put here stay in place for later opens.
	 */
	protected final Hashtable env = new Hashtable();
	private DirContext ctx;
	private String distinguishName;
	private String baseDN;
	private String svcHost;
	
	/**
	 * Sets the LDAP context factory and simple authentication; this protected constructor leaves
	 * opening to the caller.
	 */
	protected LDAPConnector() {
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
	}
	
	public LDAPConnector(PasswordAuthentication pa, String urlStr) throws IOException {
		
		this();
		// The public constructor connects immediately, so a bad URL or failed bind surfaces here.
		open(pa, urlStr,true, true);
	}
	
	private void interpleteURL() {
		
		String url = new String(crlUrl);
		String part = "";
		String svcPnt = "";
		String ptc = "ldap://";
		
		if (url.indexOf("://") > -1) {
			ptc = url.substring(0, url.indexOf("://")+3);
			url = url.substring(url.indexOf("://")+3, url.length());
		}
		if (url.indexOf("/") > -1) {
			svcPnt = url.substring(0, url.indexOf("/"));
			part = url.substring(url.indexOf("/")+1, url.length());
		}
		else {
			svcPnt = url;
			part = "/";
		}
		
		svcHost = ptc+svcPnt;
		if (part.indexOf(",") > -1) {
			baseDN = part.substring(0, part.indexOf(","));
			distinguishName = part.substring(part.indexOf(",")+1, part.length());
		}
		else {
			baseDN = part;
			distinguishName = null;
		}
		
		System.out.println("svcHost : "+svcHost);
		System.out.println("baseDN : "+baseDN);
		System.out.println("distinguishName : "+distinguishName);
	}
	
	public void open(PasswordAuthentication authen, String url, boolean readable, boolean writable) throws IOException {
		
		// Credentials must be in env before the context is built, because InitialDirContext reads
		// env when constructed; a null authen leaves env as it was.
		if (authen != null) setAuthen(authen);
		crlUrl = url;
		interpleteURL();
		if (baseDN != null) env.put(Context.PROVIDER_URL, svcHost+"/"+baseDN);
		else env.put(Context.PROVIDER_URL, svcHost);
		
		try {
			ctx = new InitialDirContext(env);
		}
		catch(NamingException e) {
			// Naming failures leave as unchecked IllegalArgumentException rather than the declared
			// IOException.
			throw new IllegalArgumentException("Namming exception while close the Directory Context, "+e.getMessage());
		}
	}
	
	public void lock() {
	}
	
	public void release() {
	}
	
	public void close() {
		
		try {
			// ctx exists only after a successful open.
			ctx.close();
		}
		catch(NamingException e) {
			throw new IllegalArgumentException("Namming exception while close the Directory Context, "+e.getMessage());
		}
	}

	/**
	 * A null token is ignored; the user name and password are stored in env as strings and are
	 * used when open next builds a context.
	 */
	public void setAuthen(PasswordAuthentication authenToken) {
		
		if(authenToken != null) {
			securityPrincaipal = authenToken.getUserName();
			securityCredentials = new String(authenToken.getPassword());
			env.put(Context.SECURITY_PRINCIPAL, securityPrincaipal);
			env.put(Context.SECURITY_CREDENTIALS, securityCredentials);
		}
	}

	public void setSender(String addr) throws IllegalArgumentException {
		
	}
	public void setContentType(String contentType) throws IllegalArgumentException {
		
	}
	public void addRecipient(String addr) throws IllegalArgumentException {
		
	}
	public void setMethod(String method) throws ProtocolException {
		
	}
	
	public void send(TransportPackage pkg) throws IOException {
	
		try {
			// The whole package is encoded into memory before being bound.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pkg.encode(out);
			// rebind replaces any object already bound under the entry name, so repeated sends
			// overwrite one another.
			ctx.rebind(distinguishName, out.toByteArray()); 
			out.close();
		}
		catch(NamingException e) {
			throw new IOException("Namming exception while rebind to the Directory Context, "+e.getMessage());
		}
	}

	public void receive(TransportPackage pkg) throws IOException {
		
		try {
			// The entry must hold a byte array; anything else makes the cast throw
			// ClassCastException, not IOException.
			byte[] bs = (byte[]) ctx.lookup(distinguishName); 
			ByteArrayInputStream in = new ByteArrayInputStream(bs);
			pkg.decode(in);
			in.close();
		}
		catch(NamingException e) {
			throw new IOException("Namming exception while lookup from the Directory Context, "+e.getMessage());
		}
	}

	public void multipartRequest(TransportPackage req, TransportPackage res) throws IOException, ASN1Exception {
		
	}
	
	public void inLineRequest(TransportPackage req, TransportPackage res) throws IOException, ASN1Exception {
		
		// req is not sent; res is filled from the entry named by the URL.
		this.receive(res);
	}

	public void setTraceMode(boolean tracing){
	}

	public void setProps(ProtocolProperties props) throws UnSupportProtocolPropertyException{
	}
}
