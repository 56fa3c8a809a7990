/*
 * Holds one agent's identity, key and algorithm settings, subject name and engine, and converts
 * them to and from an XML element. setXMLRecord reads child elements by tag and getXMLNode writes
 * the same tags, while verify checks the fields at a chosen level; the Node constructor runs both
 * in that order. Algorithm fields and defaultCert use "NA" to mean unset, and defaultCert keeps
 * the certificate as Base64 text.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.io.CharConversionException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Engine.SecureEngine;
import th.co.solvero.security.pki.NameValueInvalidException;
import th.co.solvero.security.pki.Operator.MozillaJSS.JSSKeyPairAlgo;
import th.co.solvero.security.pki.Reference;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.utils.SysEnv;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 *   Store all agent properties and utilities those referred its value for its privilege.
 */
public class AgentProfile implements XMLRecord {

  protected String id;
  protected String name;
  protected String agentType    =  "";
  protected JSSKeyPairAlgo keyType = JSSKeyPairAlgo.RSA;
  protected String signature;
  protected DName   dName      = new DName();
  /**
   * Each profile builds its own engine on the JSS provider; setXMLRecord fills this instance in
   * place and setEngine replaces it.
   */
  protected SecureEngine engine   =  new SecureEngine(Utils.getJSSProvider());
  protected int keyPairSize = 2048;
  protected String keyPairAlgo = "NA";
  protected String signatureAlgo = "NA";
  protected String encryptionAlgo = "NA";
  protected String keyWrappingAlgo = "NA";
  /**
   * Base64 of the certificate's DER bytes, or "NA", matched ignoring case, when none is set.
   */
  protected String defaultCert = "NA";

  private boolean initialed = true;

  public static int LOW_LEVEL_VERIFY    =   0;
  public static int MIDLE_LEVEL_VERIFY  =   1;
  public static int HEIGHT_LEVEL_VERIFY =   9;

  public AgentProfile() { }

  public AgentProfile(String id, String name, String agentType, JSSKeyPairAlgo keyType)  throws AgentProfileVerifyException {
    this.id = id;
    this.name = name;
    this.agentType = agentType;
    this.keyType = keyType;
    signature = id;
    initialed = false;
  }

  public static AgentProfile getMyProfile() throws AgentProfileVerifyException {
    return new AgentProfile(SysEnv.userName, SysEnv.userName);
  }

  public AgentProfile(String id, String name) throws AgentProfileVerifyException {
    // The agent type is AGENT_TYPE_STAFF when the id equals SysEnv.userName ignoring case,
    // otherwise AGENT_TYPE_VISITOR, so getMyProfile yields a staff profile.
    this(id, name, SysEnv.userName.equalsIgnoreCase(id)?Reference.AGENT_TYPE_STAFF:Reference.AGENT_TYPE_VISITOR, JSSKeyPairAlgo.RSA);
  }

 public AgentProfile(Node node) throws XMLRecordDataException, AgentProfileVerifyException {
  // Fields missing from the node keep their defaults; the level 1 check then requires a valid
  // subject name and a non-empty id and name, but not an agent type.
  setXMLRecord(node);
  verify(MIDLE_LEVEL_VERIFY);
 }

 public void setSubjectName(DName dName) throws CharConversionException {
   // The given object is stored as is, so later changes to it show through getSubjectName and
   // getDName, which both return this field.
   this.dName = dName;
 }

 public DName getSubjectName() {  return dName; }

 public  DName getDName() {  return dName; }

 public String getId() { return id; }
  
 public String getName() { return name; }

 public String getAgentType() { return agentType; }

 public JSSKeyPairAlgo getKeyType() {
   return keyType;
 }

 public SecureEngine getEngine() { return engine; }

 public void setEngine(SecureEngine sEngine) {
   this.engine = sEngine;
 }

 public String getKeyWrapAlgo() { return keyWrappingAlgo; }

 public String getEncryptionAlgo() { return encryptionAlgo; }

 public String getSignatureAlgo()  { return signatureAlgo; }

 public String getKeyPairAlgo()  { return keyPairAlgo; }

 public int getKeyPairSize()  { return keyPairSize; }

 /**   the default Certificate profile, or null when none is set **/
 public CertProfile getDefaultCertificate() throws IOException, CertProfileException, CertificateException {
   if (defaultCert.equalsIgnoreCase("NA")) return null;
   // Reverses setDefaultCertificate: the Base64 text is decoded and parsed back into a
   // CertProfile.
   return CertProfile.getInstance(Utils.getBytesFromBase64(defaultCert));
 }

 public void setKeyWrapAlgo(String oid) { keyWrappingAlgo = oid; }

 public void setEncryptionAlgo(String oid) { encryptionAlgo = oid; }

 public void setSignatureAlgo(String oid) { signatureAlgo = oid; }

 public void setKeyPairAlgo(String oid) { keyPairAlgo = oid; }

 public void setKeyPairSize(int size) { keyPairSize = size; }

 public void setDefaultCertificate(CertProfile cert) throws IOException, CertPackageException {
   defaultCert = Utils.getBase64FromDER(cert.getBytes());
 }

 public void setXMLRecord(Node node) throws XMLRecordDataException {

  NodeList nodeList = node.getChildNodes();
  // An element with no children is rejected before any field is touched.
  if (nodeList.getLength()<= 0) throw new XMLRecordDataException("AgentProfile"," Empty node was supplied "+node.toString());
  String nn;
  String nv;
  try {
      for (int i=0; i < nodeList.getLength();i++) {
          // Only element children are read; other node types are skipped and an element whose name
          // matches no known tag is ignored. Names are compared ignoring case, and if a simple tag
          // repeats, the last value wins.
          if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType())) {
              nv = Utils.nodeValue(nodeList.item(i));
              nn =  Utils.nodeName(nodeList.item(i));
              // The key pair size goes through BigInteger.intValue, which keeps the low 32 bits:
              // "2048" gives 2048, while "4294967296" gives 0. A non-numeric size throws and is
              // wrapped below.
              if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_ID))            id = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_NAME)) name = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_AGENT_TYPE)) agentType = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_KEY_TYPE)) keyType = JSSKeyPairAlgo.getInstance(nv);
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_KEY_PAIR_ALGO)) keyPairAlgo = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_KEY_PAIR_SIZE)) keyPairSize = new BigInteger(nv).intValue();
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_SIGNATURE_ALGO)) signatureAlgo = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_ENCRYPTION_ALGO)) encryptionAlgo = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_KEYWRAPPING_ALGO)) keyWrappingAlgo = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_DEFULT_CERT)) defaultCert = nv;
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_DNAME))
                      dName.setXMLRecord(nodeList.item(i));
              else if (nn.equalsIgnoreCase(CryptOGAFormat.PROFILE_ENGINE))
                      engine.setXMLRecord(nodeList.item(i));
          }
      }
  }
  catch (Exception e) {
      // Any failure while reading, such as a bad size or an error from dName or engine, becomes an
      // XMLRecordDataException; fields set before the failure keep their new values.
      throw new XMLRecordDataException("AgentProfile",e.toString());
  }

 }

 public void verify() throws AgentProfileVerifyException {
  verify(0);
 }

 public void verify(int level) throws AgentProfileVerifyException  {
  boolean verified = false;
  try {
    // A lower level runs more checks: level 0 tests agent type, subject name, id and name; level 1
    // drops the agent type test; level 9 tests only id and name; any level above 9 tests nothing.
    if (level <= LOW_LEVEL_VERIFY ) {
        if (agentType.length() == 0)   throw new AgentProfileVerifyException("Level "+LOW_LEVEL_VERIFY+" Room Type Name ", agentType);
    }
    verified = true;
    if (verified) {
       if (level <= MIDLE_LEVEL_VERIFY) {
           if (!dName.verify()) throw new AgentProfileVerifyException("Level "+MIDLE_LEVEL_VERIFY+" Subject Name ", dName.toString());
       }
    }
    if (verified) {
       if (level <= HEIGHT_LEVEL_VERIFY) {
           // A null id or name, as the no-argument constructor leaves them, raises
           // NullPointerException, which the catch below reports as a verify failure.
           if (id.length() == 0 || name.length() == 0 ) throw new AgentProfileVerifyException("Level "+HEIGHT_LEVEL_VERIFY+" Base Properties ", " ID:"+id+" , NAME:"+name);
       }
    }
  }
  catch (NullPointerException e) { throw new AgentProfileVerifyException(" Level -1 under all levels ", e.toString());   }
 }

 public void setStoreBase(String path) {
   // Overwrites agentType, the same field read from PROFILE_AGENT_TYPE and required non-empty at
   // level 0.
   agentType = path;
 }
 
 public void setNameValue(OBJECT_IDENTIFIER oid, String value) throws NameValueInvalidException{
   // An empty value leaves the subject name unchanged; a null value throws NullPointerException.
   if (value.length()> 0 )
    dName.addValue(oid, value);
 }

 public String getNameValue(OBJECT_IDENTIFIER oid)  {
   return dName.getValue(oid);
 }

 public String getDNString() {
     return dName.getSubject();
 }

 /**
  * Compares ids ignoring case; throws NullPointerException when this profile has no id.
  */
 public boolean is(String pid) { return id.equalsIgnoreCase(pid); }
 
 /**
  *   Create element node from Document of AgentProfile.
  */
 public Node getXMLNode(Document doc)   throws XMLNodeConversionException {

        // Writes the same tags setXMLRecord reads, so a written element can be read back;
        // keyPairSize is written in decimal for the BigInteger parse.
        Element parent = doc.createElement(CryptOGAFormat.PROFILE);
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_ID, id));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_NAME, name));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_AGENT_TYPE, agentType));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_KEY_TYPE, keyType.toString()));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_KEY_PAIR_ALGO, keyPairAlgo));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_KEY_PAIR_SIZE, keyPairSize+""));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_SIGNATURE_ALGO, signatureAlgo));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_ENCRYPTION_ALGO, encryptionAlgo));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_KEYWRAPPING_ALGO, keyWrappingAlgo));
        parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.PROFILE_DEFULT_CERT, defaultCert));
        parent.appendChild(dName.getXMLNode(doc));
        parent.appendChild(engine.getXMLNode(doc));
 	return parent;
 }

 public String getParentElementName() {
 	return  CryptOGAFormat.PROFILE_PARENT;
 }

 public String getElementName() {
 	return  CryptOGAFormat.PROFILE;
 }
 
 public boolean isXMLNode(Node node)   throws XMLRecordDataException {
   AgentProfile agentProfile;
   boolean rtn = false;
   try {
     // Building the profile runs setXMLRecord and the level 1 check, so a node whose subject name
     // fails verification throws instead of returning false, even when its id matches.
     agentProfile = new AgentProfile(node);
     rtn = is(agentProfile.getId());
   }
   catch (AgentProfileVerifyException e) { throw new XMLRecordDataException("AgentProfile",e.toString()); }
   return rtn;
 }

 @Override
 public String toString() {
  return "[ ID:"+id+" , Name:"+name+" , PkiBase:"+agentType+" , keyType="+keyType.toString()+" , "+dName.toString()+" ]";
 }
 
}
