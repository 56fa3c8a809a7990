/*
 * Holds one certificate authority's identity (name, policy OID, serial number, subject and issuer
 * names, nickname) together with its list of network services, and converts it to and from an XML
 * element. Services live in the inherited list, and idx keeps each service's name at the same
 * position, so a lookup by name is an indexOf on idx. getInstance builds an authority from a CA
 * certificate profile, getXMLNode writes it out and setXMLRecord reads it back. getService and
 * getServices add default HTTP entries for missing services, and pack, which getXMLNode calls
 * first, drops each entry that fails AuthorityService.verify.
 */
package th.co.solvero.security.pki.Trusted;

import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.math.BigInteger;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Transport.InvalidProtocolNameException;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * Elements are AuthorityService objects. Adding or removing through ArrayList methods directly
 * bypasses idx and breaks the position match the lookups rely on, so changes go through setService
 * and removeService.
 */
public class Authority extends ArrayList implements XMLRecord {
  private String name;
  private String policyId;
  /**
   * Service names, parallel to the inherited list: idx.get(i) is the name of the service at
   * get(i).
   */
  private ArrayList idx;

  /**
   * Not written to or read from XML; only the two-argument node constructor sets it.
   */
  private boolean registered = false;
  private X500Principal subjectName = null;
  private X500Principal issuerName =  null;
  private BigInteger sn;
  private String nicName = null;

  /**
   * Every constructor chains here so idx exists before setName or setXMLRecord runs.
   */
  private Authority() {
    idx = new ArrayList();
  }

  public Authority(String name) {
    this();
    setName(name);
  }

  public Authority(Node node) throws XMLRecordDataException {
    this();
    setXMLRecord(node);
  }  

  public Authority(Node node, boolean reged) throws XMLRecordDataException {
    this();
    setXMLRecord(node);
    this.registered = reged;
  }

  /**
   * Removes at the same index from both lists to keep them aligned; a name that is not held is
   * ignored.
   */
  protected void removeService(AuthorityService service) {
    int pointer = idx.indexOf(service.getName());
    if (pointer > -1) {
      super.remove(pointer);
      idx.remove(pointer);  
    }
  }

  /**
   * A service whose name is already held replaces the old one in place, keeping its position and
   * idx entry; a new name is appended to both lists.
   */
  public void setService(AuthorityService service) {
    int pointer = idx.indexOf(service.getName());
    if (pointer > -1) {
      super.remove(pointer);
      super.add(pointer, service);
    }
    else {
      idx.add(service.getName());
      super.add(service);
    }
  }
  
  private void setName(String name) {
    this.name = name;
  }

  private void setSubjectName(X500Principal name) {
    this.subjectName = name;
  }
  
  private void setIssuerName(X500Principal name) {
    this.issuerName = name;
  }

  private void setSN(BigInteger sn) {
    this.sn = sn;
  }

  /**
   * Parses a decimal string; non-numeric text throws NumberFormatException, which setXMLRecord
   * wraps.
   */
  private void setSN(String sn) { 
    this.sn = new BigInteger(sn);
  }

  public void setPolicyID(String oid) {
    this.policyId = oid;
  }
  
  public void setNicName(String nic) {
    this.nicName = nic;
  }

  public int getNumberOfService() {
    return idx.size();
  }

  /**
   * Joins names in list order with ", ", so two services A and B give "A, B"; with no services the
   * result is "".
   */
  public String getServiceNames() {
    String names = "";
    for (int i = 0; i < idx.size(); i++) {
      if (i > 0)
        names += ", ";
      names += (String) idx.get(i);
    }
    return names;
  }

  public String getName() {
    return name;
  }
  
  public String getNicName() {
    return nicName;
  }

  public String getPolicyID() {
    return policyId;
  }

  public X500Principal getSubjectName() {
    return subjectName;
  }

  public X500Principal getIssuerName() {
    return issuerName;
  }

  public BigInteger getSN() {
    return sn;
  }

  public boolean isServe(ServiceName service) {
    if (idx.indexOf(service.getName()) > -1)
      return true;
    else
      return false;
  }

  public boolean isRegistered() {
    return this.registered;
  }

  /**
   * The default path appends through setService, so the recursive call finds the new entry at the
   * end and returns it.
   */
  public AuthorityService getService(ServiceName svc) {
    int pnt = idx.indexOf(svc.getName());
    if (pnt > -1) {
      return (AuthorityService) this.get(pnt);
    } else {
      // not registered yet: add a default HTTP service and return it
      AuthorityService as = new AuthorityService(svc);
      as.setProtocol(ProtocolName.HTTP);
      this.setService(as);
      return this.getService(svc);
    }
  }

  public AuthorityService findService(ServiceName svc) {
    int pnt = idx.indexOf(svc.getName());
    if (pnt > -1) {
      return (AuthorityService) this.get(pnt);
    }
    return null;
  }

  /**
   * As a side effect, adds a default HTTP entry for every ServiceName the authority lacks, so
   * afterwards it holds one entry per known service name.
   */
  public AuthorityService[] getServices() {
    ServiceName[] sns = ServiceName.getAllServiceName();
    AuthorityService[] ass = new AuthorityService[sns.length];
    for (int i = 0; i < sns.length; i++) {
      ass[i] = this.getService(sns[i]);
    }
    return ass;
  }

  /**
   * Only entries whose names appear in ServiceName.getAllServiceName are checked. Removing one
   * shifts later positions, which is why each entry is looked up again by name.
   */
  public void pack() {
    ServiceName[] sns = ServiceName.getAllServiceName();
    for (int i = 0; i < sns.length; i++) {
      int pnt = idx.indexOf(sns[i].getName());
      if (pnt > -1) {
        AuthorityService as = (AuthorityService) get(pnt);
        if (as.verify() != true) {
          removeService(as);
        }
      }
    }
  }

  /**
   * The CRL service is created through getService, which first adds a default HTTP entry; setURL
   * then overwrites its protocol, port, host and path from the certificate's distribution point.
   */
  public static Authority getInstance(CertProfile caCert) throws ASN1Exception {
    X509Certificate xCer = caCert.getX509Cert();

    Authority authority = new Authority(caCert.getAuthorityName());
    authority.setSubjectName(xCer.getSubjectX500Principal());
    authority.setIssuerName(xCer.getIssuerX500Principal());
    authority.setSN(xCer.getSerialNumber());

    AuthorityService crl;

    URL crlUrl = caCert.getCRLDistributionPointURL();
    if (crlUrl != null) {
      try {
        crl = authority.getService(ServiceName.CRL);
        crl.setURL(crlUrl);
      } catch (InvalidProtocolNameException e) {

      }
    }

    String policyId = caCert.getPolicyID();
    if (policyId != null) {
      authority.setPolicyID(policyId);
    }

    return authority;
  }

  public static String getAuthorityName(CertProfile cert) throws ASN1Exception {
    return cert.getAuthorityName();
  }

  public String getElementName() {
    return CryptOGAFormat.CA;
  }

  public String getParentElementName() {
    return CryptOGAFormat.CA_PARENT;
  }

  /**
   * Child elements follow a fixed order: name first, then policy, serial, nickname, subject and
   * issuer when set, then one element per service in list order.
   */
  public Node getXMLNode(Document doc) throws XMLNodeConversionException {
    // the defaults getService adds for every service a dialog shows have no host to write
    pack();
    Element parent = doc.createElement(this.getElementName());
    parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.CA_NAME,
        getName()));
    if (policyId != null)
      parent.appendChild(XMLUtils.createElementNode(doc,
          CryptOGAFormat.CA_POLICY_ID, getPolicyID()));
    if (sn != null)
      parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.CA_SN,
          getSN().toString()));
    if (nicName != null) 
      parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.CA_NIC_NAME, getNicName()));
    // Principal names are stored as Base64 of their DER encoding, and setXMLRecord decodes them
    // back with the same codec.
    if (subjectName != null)
      parent.appendChild(XMLUtils.createElementNode(
              doc, 
              CryptOGAFormat.CA_SUBJECTNAME, 
              new String(BASE64EncoderStream.encode(subjectName.getEncoded()))));
    if (issuerName != null)
      parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.CA_ISSUERNAME, 
              new String(BASE64EncoderStream.encode(issuerName.getEncoded()))));
    for (int i = 0; i < this.size(); i++) {
      parent.appendChild(((AuthorityService) get(i)).getXMLNode(doc));
    }
    return parent;
  }

  /**
   * Parses the whole node into a temporary authority and matches on name only.
   */
  public boolean isXMLNode(Node node) throws XMLRecordDataException {
    Authority a = new Authority(node);
    return this.getName().equals(a.getName());
  }

  /**
   * Element names match case-insensitively and non-element children are skipped. A repeated field
   * element overwrites the earlier value, and a repeated service name replaces the earlier
   * service.
   */
  public void setXMLRecord(Node node) throws XMLRecordDataException {
    NodeList nodeList;

    nodeList = node.getChildNodes();
    if (nodeList.getLength() <= 0) {
      throw new XMLRecordDataException("Authority", 
          " Empty node was supplied " + node.toString());
    }

    try {
      boolean subjed = false;
      for (int i = 0; i < nodeList.getLength(); i++) {
        if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType())) {
          String nv = Utils.nodeValue(nodeList.item(i));
          String nn = Utils.nodeName(nodeList.item(i));
          if (nn.equalsIgnoreCase(CryptOGAFormat.CA_NAME)) {
            this.setName(nv);
          } 
          else if (nn.equalsIgnoreCase(CryptOGAFormat.CA_POLICY_ID)) {
            this.setPolicyID(nv);
          } 
          else if (nn.equalsIgnoreCase(CryptOGAFormat.CA_SN)) {
            this.setSN(nv);
          }
          else if (nn.equalsIgnoreCase(CryptOGAFormat.CA_NIC_NAME)) {
            this.setNicName(nv);
          }
          else if (nn.equalsIgnoreCase(CryptOGAFormat.CA_ISSUERNAME)) {
            this.issuerName = new X500Principal(
                BASE64DecoderStream.decode(nv.getBytes()));
          }
          else if (nn.equalsIgnoreCase(CryptOGAFormat.CA_SUBJECTNAME)) {
            this.subjectName = new X500Principal(
                BASE64DecoderStream.decode(nv.getBytes()));
          }
          else if (nn.equalsIgnoreCase(CryptOGAFormat.CA_SERVICE)) {
            this.setService(new AuthorityService(nodeList.item(i)));
          }
        }
      }
      return;
    } catch (Exception e) {
      e.printStackTrace();
      throw new XMLRecordDataException("Authority", e.toString());
    }
  }
}
