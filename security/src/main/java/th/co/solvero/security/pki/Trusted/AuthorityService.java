/*
 * Describes one network endpoint of an authority: the service it serves, protocol, host, port and
 * path, an optional mail sender and recipient, and optional login and protocol parameters. Values
 * come from constructors, setters, a URL, or an XML element read by setXMLRecord; getXMLNode
 * writes them back in a shape setXMLRecord reads. Login credentials are stored in XML as Base64 of
 * a DER SEQUENCE of two OCTET STRINGs, user name then password. getBase64Authen writes that form
 * and setBase64Authen reads it. The result of verify decides whether Authority.pack keeps the
 * entry.
 */
package th.co.solvero.security.pki.Trusted;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Transport.InvalidProtocolNameException;
import th.co.solvero.security.pki.Transport.ProtocolProperties;
import th.co.solvero.security.pki.Transport.UnSupportProtocolException;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.utils.Base64InputStream;
import th.co.solvero.security.utils.Base64OutputStream;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

public class AuthorityService implements XMLRecord {
  /**
   * Leaves protocol, host and path null and port 0 until they are set.
   */
  public AuthorityService(ServiceName service) {
    this.setService(service);
  }

  public AuthorityService(ServiceName service, ProtocolName protocol, String host, String path) {
    // Uses the protocol's default port, e.g. 443 for ProtocolName.HTTPS.
    this(service, protocol, protocol.getPortNumber(), host,  path);
  }

  public AuthorityService(ServiceName service, ProtocolName protocol, int port, String host, String path) {
    this.setService(service);
    this.setProtocol(protocol, port);
    this.setHost(host);
    this.setPath(path);
  }

  public AuthorityService(Node node) throws XMLRecordDataException {
    this.setXMLRecord(node);
  }

  /**
   * URL.getPort returns -1 when the URL names no port, so in that case the port is the default of
   * the ProtocolName found for the URL's protocol. Unknown protocol text throws
   * InvalidProtocolNameException before host or path change.
   */
  public void setURL(URL url) throws InvalidProtocolNameException {
    if (url.getPort() > -1) {
      this.setProtocol(ProtocolName.getInstance(url.getProtocol()), url.getPort());
    }
    else {
      this.setProtocol(ProtocolName.getInstance(url.getProtocol()));
    }
    this.setHost(url.getHost());
    this.setPath(url.getPath());
  }

  /**
   * Also resets the port to the protocol's default, overwriting any port set earlier.
   */
  public void setProtocol(ProtocolName protocol) {
    this.setProtocol(protocol, protocol.getPortNumber());
  }

  public void setProtocol(ProtocolName protocol, int port) {
    this.protocol = protocol;
    this.port = port;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Parsed through BigInteger, so any integer text is accepted, and intValue keeps only the low 32
   * bits; "8080" gives 8080. Non-numeric text throws NumberFormatException.
   */
  public void setPort(String port) {
    this.port = new BigInteger(port).intValue();
  }

  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Must run after the protocol is set. It takes a fresh properties object for the current
   * protocol from ProtocolProperties.getInstance, loads the given props into it, and replaces any
   * previous parameters.
   */
  public void setParameter(ProtocolProperties props) throws
  UnSupportProtocolException {
    this.params = ProtocolProperties.getInstance(this.protocol);
    this.params.setProps(props);
  }

  public void setAuthen(String user, String password) {
    auth = new PasswordAuthentication(user, password.toCharArray());
  }

  public void setAuthen(PasswordAuthentication authen) {
    this.auth = authen;
  }

  public void setSender(String addr) {
    this.sender = addr;
  }

  public void setRecipient(String addr) {
    this.recipient = addr;
  }

  protected void setService(ServiceName service) {
    this.service = service;
  }

  /**
   * Reverse of getBase64Authen: decodes the Base64, BER-decodes a SEQUENCE of exactly two OCTET
   * STRINGs, and turns their bytes into user name and password with the platform default charset.
   */
  protected void setBase64Authen(String str) throws IOException, InvalidBERException {
    ByteArrayInputStream in = new ByteArrayInputStream (str.getBytes());
    Base64InputStream b64In = new Base64InputStream(in);
    SEQUENCE.Template tp = SEQUENCE.getTemplate();
    tp.addElement(OCTET_STRING.getTemplate());
    tp.addElement(OCTET_STRING.getTemplate());
    SEQUENCE seq = (SEQUENCE)tp.decode(b64In);
    String user = new String(((OCTET_STRING)seq.elementAt(0)).toByteArray());
    String password = new String(((OCTET_STRING)seq.elementAt(1)).toByteArray());
    this.auth = new PasswordAuthentication(user, password.toCharArray());
  }

  public String getName() {
    return this.service.getName();
  }

  public String getProtocolName() {
    return this.protocol.getName();
  }

  public ProtocolName getProtocol() {
    return this.protocol;
  }

  public String getPath() {
    return this.path;
  }

  public String getHost() {
    return this.host;
  }

  public int getPort() {
    return this.port;
  }

  public String getSender() {
    return this.sender;
  }

  public String getRecipient() {
    return this.recipient;
  }

  public ProtocolProperties getParameters() {
    return this.params;
  }

  /**
   * Joins protocol name, "://", host, ":" and port, then the path with a leading slash added if it
   * lacks one. So paths "crl" and "/crl" give the same ending. The port is always written, even
   * when it is the default.
   */
  public String getStringUrl() {
    String url = this.protocol.getName() + "://" + this.host + ":" +  this.port;
    if (this.path != null && this.path.length() > 0) {
      if (this.path.charAt(0) == '/')
        url += this.path;
      else
        url += "/" + this.path;
    }
    return url;
  }

  public PasswordAuthentication getAuthen() {
    return this.auth;
  }

  /**
   * Takes the user name and password bytes in the platform default charset as two OCTET STRINGs
   * inside a SEQUENCE, DER-encodes it and writes it through Base64 into the buffer.
   */
  protected String getBase64Authen() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Base64OutputStream b64Out = new Base64OutputStream(new PrintStream(out));
    SEQUENCE seq = new SEQUENCE();
    seq.addElement(new OCTET_STRING(this.auth.getUserName().getBytes()));
    seq.addElement(new OCTET_STRING(new String(this.auth.getPassword()).getBytes()));
    b64Out.write(ASN1Util.encode(seq));
    b64Out.close();
    return new String(out.toByteArray());
  }

  /**
   * Returns false as soon as one check throws IllegalArgumentException; port, path and login are
   * not checked.
   */
  public boolean verify() {
    try {
      Utils.checkNull(this.protocol);
      Utils.checkNull(this.host);
      Utils.checkNull(this.service);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * Compares service name, host and port only, ignoring protocol and path. Because the parameter
   * is an AuthorityService, this overloads rather than overrides Object.equals, so collection
   * lookups do not use it.
   */
  public boolean equals(AuthorityService as) {
    if (this.getName().equals(as.getName()) && this.getHost().equals(as.getHost()) &&
        this.getPort() == as.getPort())
      return true;
    else
      return false;
  }

  /********************* XMLRecord ***************************************/
  public String getElementName() {
    return th.co.solvero.security.pki.CryptOGAFormat.CA_SERVICE;
  }

  public String getParentElementName() {
    return th.co.solvero.security.pki.CryptOGAFormat.CA;
  }

  /**
   * Name, protocol, host, path and port are always written; sender, recipient, login and non-empty
   * parameters only when set. The protocol element comes before the port element so that reading
   * back does not reset the port.
   */
  public Node getXMLNode(Document doc) throws XMLNodeConversionException {
    Element parent =doc.createElement(this.getElementName());
    parent.appendChild(XMLUtils.createElementNode(doc,
            th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_NAME, this.getName()));
    parent.appendChild(XMLUtils.createElementNode(doc,
            th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_PROTOCOL, this.getProtocolName()));
    parent.appendChild(XMLUtils.createElementNode(doc, 
            th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_HOST, this.getHost()));
    parent.appendChild(XMLUtils.createElementNode(doc, 
            th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_PATH, this.getPath()));
    parent.appendChild(XMLUtils.createElementNode(doc, 
            th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_PORT, Integer.toString(this.getPort())));
    if (this.sender != null)
      parent.appendChild(XMLUtils.createElementNode(doc, 
              th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_SENDER, this.getSender()));
    if (this.recipient != null)
      parent.appendChild(XMLUtils.createElementNode(doc, 
              th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_RECIPIENT, this.getRecipient()));
    // Any failure encoding the login is reported as XMLNodeConversionException naming the login
    // element.
    if (this.auth != null) {
      try {
        String str = getBase64Authen();
        parent.appendChild(XMLUtils.createElementNode(doc, 
                th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_AUTHEN, str));
      } catch (Exception e) {
        throw new XMLNodeConversionException("PasswordAuthentication ",
            th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_AUTHEN, e.getMessage());
      }
    }
    if (this.params != null && this.params.size() > 0) {
      parent.appendChild(this.params.getXMLNode(doc));
    }
    return parent;
  }

  public boolean isXMLNode(Node node) throws XMLRecordDataException {
    return this.equals(new AuthorityService(node));
  }

  /**
   * Elements match case-insensitively and are applied in document order. A protocol element resets
   * the port to its default, so a port element placed before it is lost. Parameter elements load
   * into a general properties object that setParameter then converts for the final protocol. Any
   * failure becomes XMLRecordDataException.
   */
  public void setXMLRecord(Node node) throws XMLRecordDataException {
    NodeList nodeList;
    ProtocolProperties props;

    props = ProtocolProperties.getGeneral();
    nodeList = node.getChildNodes();
    if (nodeList.getLength() <= 0) {
      throw new XMLRecordDataException("AuthorityService",
                                       " Empty node was supplied " + node.toString());
    }

    try {
      for (int i = 0; i < nodeList.getLength(); i++) {
        if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType())) {
          String nv = Utils.nodeValue(nodeList.item(i));
          String nn = Utils.nodeName(nodeList.item(i));
          if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_NAME)) {
            this.setService(ServiceName.getInstance(nv));
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_PROTOCOL)) {
            this.setProtocol(ProtocolName.getInstance(nv));
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_PORT)) {
            this.setPort(nv);
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_PATH)) {
            this.setPath(nv);
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_HOST)) {
            this.setHost(nv);
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_SENDER)) {
            this.setSender(nv);
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_RECIPIENT)) {
            this.setRecipient(nv);
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_AUTHEN)) {
            this.setBase64Authen(nv);
          } else if (nn.equalsIgnoreCase(th.co.solvero.security.pki.CryptOGAFormat.CA_SVC_PROTOCOL_PARAMETERS)) {
            props.setXMLRecord(nodeList.item(i));
          }
        }
      }
      this.setParameter(props);
      return;
    } catch (Exception e) {
      throw new XMLRecordDataException("AuthorityService", e.toString());
    }
  }

  private ServiceName service;
  private ProtocolName protocol;
  private String host;
  /**
   * Stays 0 until a protocol or a port is set.
   */
  private int port;
  private String path;

  private String sender, recipient;

  private PasswordAuthentication auth;

  private ProtocolProperties params;
}
