/*
 * Names a transport protocol with its default port and SSL flag, and provides shared constants for
 * HTTP, LDAP, HTTPS, LDAPS and SMTP. getInstance looks a protocol up by name through
 * TransportProtocol.getProtocol and wraps the result in a new ProtocolName. So each call returns a
 * new object rather than one of the constants, and == against a constant does not match.
 * getProtocolProperties picks the properties class for a protocol name.
 */
package th.co.solvero.security.pki.Trusted;

import th.co.solvero.security.pki.Transport.HTTPProtocolProperties;
import th.co.solvero.security.pki.Transport.HTTPsProtocolProperties;
import th.co.solvero.security.pki.Transport.InvalidProtocolNameException;
import th.co.solvero.security.pki.Transport.LDAPProtocolProperties;
import th.co.solvero.security.pki.Transport.LDAPsProtocolProperties;
import th.co.solvero.security.pki.Transport.ProtocolProperties;
import th.co.solvero.security.pki.Transport.SMTPProtocolProperties;
import th.co.solvero.security.pki.Transport.TransportProtocol;

public class ProtocolName extends TransportProtocol {
  public static ProtocolName HTTP = new ProtocolName(HTTP_PROTOCOL, 80, false);
  public static ProtocolName LDAP = new ProtocolName(LDAP_PROTOCOL, 389, false);
  public static ProtocolName HTTPS = new ProtocolName(HTTPS_PROTOCOL, 443, true);
  public static ProtocolName LDAPS = new ProtocolName(LDAPS_PROTOCOL, 636, true);
  public static ProtocolName SMTP = new ProtocolName(SMTP_PROTOCOL, 25, false);

  ProtocolName(TransportProtocol tp) {
    this(tp.getName(), tp.getPortNumber(), tp.getSSLStatus());
  }

  public ProtocolName(String name, int port, boolean ssl) {
    super(name, port, ssl);
  }

  public static ProtocolName getInstance(String pname) throws InvalidProtocolNameException {
    return new ProtocolName(getProtocol(pname));
  }
  
  /**
   * Uses case-sensitive equals against the five known names; any other name, including differently
   * cased text, gets the general properties object.
   */
  public static ProtocolProperties getProtocolProperties(String protocol) {
    if (protocol.equals(HTTP_PROTOCOL)) {
      return new HTTPProtocolProperties();
    }
    else if (protocol.equals(LDAP_PROTOCOL)) {
      return new LDAPProtocolProperties();
    }
    else if (protocol.equals(HTTPS_PROTOCOL)) {
      return new HTTPsProtocolProperties();
    }
    else if (protocol.equals(LDAPS_PROTOCOL)) {
      return new LDAPsProtocolProperties();
    }
    else if (protocol.equals(SMTP_PROTOCOL)) {
      return new SMTPProtocolProperties();      
    }
    else
      return ProtocolProperties.getGeneral();
  }
}
