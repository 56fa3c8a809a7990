package th.co.solvero.security.pki.Transport;

import java.io.IOException;

import th.co.solvero.security.pki.Trusted.AuthorityService;

/**
 * A transport protocol by name, with its default port and whether it runs over SSL. Names are
 * kept in upper case.
 */
public class TransportProtocol {
	public static final String HTTP_PROTOCOL = "HTTP";
	public static final String HTTPS_PROTOCOL = "HTTPS";
	public static final String LDAP_PROTOCOL = "LDAP";
	public static final String LDAPS_PROTOCOL = "LDAPS";
	public static final String SMTP_PROTOCOL = "SMTP";

	/**
	 * getProtocol returns only these shared instances. Instances made with the public constructor
	 * are never returned by it.
	 */
	public static TransportProtocol HTTP = new TransportProtocol(HTTP_PROTOCOL, 80, false);
	public static TransportProtocol HTTPS = new TransportProtocol(HTTPS_PROTOCOL, 443, true);
	public static TransportProtocol LDAP = new TransportProtocol(LDAP_PROTOCOL, 389, false);
	public static TransportProtocol LDAPS = new TransportProtocol(LDAPS_PROTOCOL, 636, true);
	public static TransportProtocol SMTP = new TransportProtocol(SMTP_PROTOCOL, 25, false);

	private String name;
	private int port;
	private boolean ssl;

	public TransportProtocol(String name, int port, boolean ssl) {
		this.name = name;
		this.port = port;
		this.ssl = ssl;
	}

	public String getName() {
		return name;
	}

	public int getPortNumber() {
		return port;
	}

	public boolean getSSLStatus() {
		return ssl;
	}

	/**
	 * Case-insensitive, since URL.getProtocol gives lower case; the result carries the upper-case
	 * name.
	 */
	public static TransportProtocol getProtocol(String name) throws InvalidProtocolNameException {
		TransportProtocol[] all = { HTTP, HTTPS, LDAP, LDAPS, SMTP };
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().equalsIgnoreCase(name))
				return all[i];
		}
		// A null name matches nothing, so it also ends up here.
		throw new InvalidProtocolNameException("Unknown transport protocol " + name);
	}

	/**
	 * Opens a connector to the service over its protocol. HTTPS gets no properties, because the
	 * HTTP connector accepts only HTTP properties.
	 */
	public static TransportConnector getConnector(AuthorityService dest) throws UnSupportProtocolException, IOException {
		String pname = dest.getProtocolName();
		// Unlike getProtocol, these tests are case-sensitive, so the service must give the
		// upper-case name, e.g. "HTTP" and not "http".
		if (pname.equals(HTTP_PROTOCOL))
			return new HTTPConnector(dest.getAuthen(), dest.getStringUrl(), dest.getParameters());
		if (pname.equals(HTTPS_PROTOCOL))
			return new HTTPConnector(dest.getAuthen(), dest.getStringUrl());
		// LDAPS shares the LDAP connector. Only the scheme kept from the URL by interpleteURL
		// tells the two apart.
		if (pname.equals(LDAP_PROTOCOL) || pname.equals(LDAPS_PROTOCOL))
			return new LDAPConnector(dest.getAuthen(), dest.getStringUrl());
		if (pname.equals(SMTP_PROTOCOL))
			return new SMTPConnector(dest.getAuthen(), dest.getStringUrl(), dest.getParameters());
		throw new UnSupportProtocolException("TransportProtocol", "Unsupport protocol " + pname);
	}
}
