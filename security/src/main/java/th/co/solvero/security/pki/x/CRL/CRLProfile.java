package th.co.solvero.security.pki.x.CRL;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * <b>CRLProfile</b> hold and provide every necessary information about CRL and
 * its process and management except CRL database.
 */
public class CRLProfile implements XMLRecord {
  /**
   * Shared by the XML text and getLastUpdate, so the stored strings only parse back with this
   * exact pattern and locale.
   */
  private SimpleDateFormat 	dateFormat 	= new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z", new Locale("en","TH"));
  private String 			authorityName 	= null;
  private String 			lastUpdate 	= null;
  private String 			nextUpdate 	= null;
  private X509CRL 			crl 		= null;
  private boolean 			registered 	= false;
  private boolean			loaded 		= false;
  private long                      	fileDate        = 0;
  private String			fileName	= null;

  /**
   * Constructor : use for create CRL playload
   *
   * @param crl X509CRL
   */
  public CRLProfile (X509CRL crl){
    this.crl = crl;
    this.authorityName = crl.getIssuerX500Principal().toString();
    this.lastUpdate 	= dateFormat.format(crl.getThisUpdate());
    // Local file name comes from the issuer principal's hash code, so two CRLs from the same
    // issuer map to the same file.
    this.fileName	= crl.getIssuerX500Principal().hashCode() + ".crl";
    Date nextDate = crl.getNextUpdate();
    // nextUpdate is optional in a CRL; it stays null here and is then left out of the XML.
    if(nextDate != null)
      this.nextUpdate 	= dateFormat.format(nextDate);
    setLoaded();
  }
  /**
   * Constructor: use for create CRL profile management
   *
   * @param node Node XML node
   * @throws XMLRecordDataException
   */
  public CRLProfile(Node node) throws XMLRecordDataException{
    // Only the XML fields are filled; crl stays null, so methods that read the CRL fail until load
    // or read is called.
    setXMLRecord(node);
  }
  /**
   * Check if older CRL was update
   *
   * @param newProfile CRLProfile
   * @return boolean true if older
   */
  public boolean isOlder (CRLProfile newProfile){
    // Compares thisUpdate only; both profiles must hold a loaded CRL.
    return crl.getThisUpdate().before(newProfile.crl.getThisUpdate());
  }
  /**
   * Reload new CRL if new CRL file was created
   *
   * @param srcFileName String
   * @throws IOException
   * @throws CertificateException
   * @throws CRLException
   */
  public void retuch(String srcFileName) throws IOException, CertificateException, CRLException{
    File crlFile = new File (srcFileName);
    // A missing or unreadable file is skipped silently and the current CRL is kept.
    if(crlFile.isFile() && crlFile.exists() && crlFile.canRead()){
      Date orgDate = new Date(crlFile.lastModified());
      Date recDate = new Date(fileDate);
      // Reloads only when the file is newer than the recorded stamp; with fileDate at 0 any
      // existing file counts as newer.
      if(orgDate.after(recDate)){
        load (srcFileName);
      }
    }
  }
  /**
   * Load from file system
   *
   * @param src String
   * @throws IOException
   * @throws CertificateException
   * @throws CRLException
   */
  public void load (String src) throws IOException, CertificateException, CRLException{
    File crlFile = new File (src);
    InputStream in = new FileInputStream(crlFile);
    try{
      read(in);
    }finally{
      in.close();
    }
    // The stamp is taken after a successful read, so a parse failure leaves the old stamp and the
    // next retuch tries again.
    fileDate = crlFile.lastModified();
  }
  /**
   * Load from stream
   *
   * @param in InputStream
   * @throws IOException
   * @throws CertificateException
   * @throws CRLException
   */
  public void read (InputStream in) throws IOException, CertificateException, CRLException{
    // The stream is parsed as one X.509 CRL; a stream holding no CRL ends in CRLException.
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    crl = (X509CRL)cf.generateCRL(in);
    authorityName = crl.getIssuerX500Principal().toString();
    lastUpdate = dateFormat.format(crl.getThisUpdate());
    Date nextDate = crl.getNextUpdate();
    nextUpdate = (nextDate != null) ? dateFormat.format(nextDate) : null;
    setLoaded();
  }
  /**
   * Set flag that CRL was loaded
   */
  public void setLoaded(){
    loaded = true;
  }
  /**
   * Set CRL last file modify
   *
   * @param lastModify long date stamp
   */
  public void setFileDate (long lastModify){
    this.fileDate = lastModify;
  }
  /**
   * Save CRL to file
   *
   * @param src String
   * @throws IOException
   * @throws FileNotFoundException
   * @throws CRLException
   */
  public void saveFile(String src) throws IOException, FileNotFoundException, CRLException{
    // begin marks that the old file was moved aside and must be put back if writing fails.
    boolean doIt = false;
    boolean begin = false;
    String backupFile = src + ".bck";
    File srcFile = new File(src);
    if(srcFile.exists() && srcFile.canWrite()){
      Date orgDate = new Date (srcFile.lastModified());
      Date recDate = new Date (fileDate);
      // An existing file is overwritten when it is older than the recorded stamp, or by a CRL
      // that came from elsewhere and has no stamp yet; otherwise nothing is written.
      if(fileDate == 0 || orgDate.before(recDate)){
        begin = true;
        File bkFile = new File(backupFile);
        // The backup is removed when the JVM exits, so it lasts only for this run.
        bkFile.deleteOnExit();
        srcFile.renameTo(bkFile);
        doIt = true;
      }
    }else {
      // Reached both when the file is missing and when it exists but is not writable.
      srcFile.createNewFile();
      doIt = true;
    }
    if(doIt){
      try{
        FileOutputStream out = new FileOutputStream(src);
        out.write(crl.getEncoded());
        out.close();
        File file = new File (src);
        // Records the new modification time so a later retuch does not reload the file just
        // written.
        fileDate = file.lastModified();
      }catch(Exception e){
        // On a write error the backup is put back and the error is passed on to the caller.
        if(begin){
          File rvFile = new File (backupFile);
          rvFile.renameTo(new File (src));
        }
        throw e;
      }
    }
  }
  /**
   * Get the CRL entry of a revoked certificate
   *
   * @param cert CertProfile
   * @return X509CRLEntry
   */
  public X509CRLEntry getRevokedCert(CertProfile cert){
    // Returns null when the certificate's serial number is not listed in this CRL.
    return crl.getRevokedCertificate(cert.getSerialNumber());
  }
  /**
   * Check for load CRL 
   *
   * @return boolean
   */
  public boolean isLoaded(){
    return loaded;
  }
  /**
   * Get local file name
   *
   * @return String file name
   */
  public String getFileName(){
    return fileName;
  }
  /**
   * Create CRLProfile from DER encoded 
   *
   * @param bytes byte[] encoded
   * @return CRLProfile
   * @throws IOException
   * @throws CertificateException
   * @throws CRLException
   */
  public static CRLProfile getInstance(byte[] bytes) throws IOException, CertificateException, CRLException{
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
    X509CRL crl = (X509CRL)cf.generateCRL(stream);
    return new CRLProfile(crl);
  }
  /**
   * Create CRLProfile from stream
   *
   * @param in InputStream
   * @return CRLProfile
   * @throws IOException
   * @throws CertificateException
   * @throws CRLException
   */
  public static CRLProfile decode(InputStream in)
      throws IOException, CertificateException, CRLException{
    final CertificateFactory cf = CertificateFactory.getInstance("X.509");
    X509CRL crl = (X509CRL)cf.generateCRL(in);
    return new CRLProfile(crl);
  }

  public static String getCRLIssuerName(CertProfile cert) throws ASN1Exception{
    // A CA certificate is checked against the CRL it issues itself, so its subject names the CRL
    // issuer; other certificates use their issuer.
    if(cert.isCA())
      return cert.getX509Cert().getSubjectX500Principal().toString();
    else
      return cert.getX509Cert().getIssuerX500Principal().toString();
  }
  
  public X500Principal getIssueName() {
    return crl.getIssuerX500Principal();
  }
  
  public String getAuthorityName () {
    return authorityName;
  }
  public Date getLastUpdate () throws ParseException {
    // Throws ParseException if lastUpdate was set from XML text that does not match dateFormat.
    return dateFormat.parse(lastUpdate);
  }
  public X509CRL getCRL (){
    return crl;
  }
  public void encode (OutputStream out) throws CRLException, IOException{
    out.write(crl.getEncoded());
  }
  public InputStream getInputStream () throws CRLException{
    return new ByteArrayInputStream(crl.getEncoded());
  }

  /* For XML Support */
  /**
   * getParentElementName
   * returns the name of the parent node
   * @return String name of the parent node
   */
  public String getParentElementName() {
    return CryptOGAFormat.CRL_PRF_PARENT;
  }

  /**
   * getElementName
   * returns the name of the contained element
   * @return String name of the contained element
   */
  public String getElementName(){
    return CryptOGAFormat.CRL_PRF;
  }

  /**
   * isXMLNode
   * 
   * determines whether the given node is a node containing this record.
   * @param node 
   * @return true if the node is a CRL profile with the same authority name
   */
  public boolean isXMLNode(Node node) throws XMLRecordDataException{
    // Builds a throwaway profile from the node just to compare authority names.
    CRLProfile csrProfile = new CRLProfile(node);
    // Throws NullPointerException if this profile has no authority name.
    return authorityName.equals(csrProfile.getAuthorityName());
  }

  /**
   * setXMLRecord
   * sets the values of the XMLRecord according to the values in node
   * @param node 
   */
  public void setXMLRecord(Node node)  throws XMLRecordDataException{
    NodeList nodeList;

    nodeList = node.getChildNodes();

    // check for empty node
    if((nodeList.getLength()<=0)){
      // A node with no children at all is rejected; a node with only non-element children gets
      // through with every field unset.
      throw new XMLRecordDataException(
          "CRLProfile",
          " Empty node was supplied " + node.toString());
    }else{		
      try{
        // set all values based on element name
        for(int i = 0; i < nodeList.getLength(); i++){
          if(XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType())) {
            String nv = Utils.nodeValue(nodeList.item(i));
            String nn = Utils.nodeName(nodeList.item(i)); 
            if(nn.equalsIgnoreCase(CryptOGAFormat.CRL_PRF_AUTHORITY)){
              authorityName = nv;
            } else if(nn.equalsIgnoreCase(CryptOGAFormat.CRL_PRF_LAST_DATE)) {
              lastUpdate = nv;
            } else if(nn.equalsIgnoreCase(CryptOGAFormat.CRL_PRF_NEXT_DATE)) {
              nextUpdate = nv;
            } else if(nn.equalsIgnoreCase(CryptOGAFormat.CRL_PRF_FILE_NAME)) {
              fileName = nv;
            } else if(nn.equalsIgnoreCase(CryptOGAFormat.CRL_PRF_FILE_DATE)) {
              // A non-numeric file date turns into XMLRecordDataException through the catch below.
              fileDate = new BigInteger(nv).longValue();
            }
          }
        }
        registered = true;
      }catch(Exception e){
        throw new XMLRecordDataException("CRLProfile",e.toString());
      }
    }
  }

  /**
   * getXMLNode
   * returns an XML node containing all the values of this record
   * @return Node containing this record
   */
  public Node getXMLNode(Document doc) throws XMLNodeConversionException{
    Element parent = doc.createElement(getElementName());

    parent.appendChild( XMLUtils.createElementNode(doc, CryptOGAFormat.CRL_PRF_AUTHORITY, authorityName));
    parent.appendChild( XMLUtils.createElementNode(doc, CryptOGAFormat.CRL_PRF_LAST_DATE, lastUpdate));
    if(nextUpdate != null)
      parent.appendChild( XMLUtils.createElementNode(doc, CryptOGAFormat.CRL_PRF_NEXT_DATE, nextUpdate));
    parent.appendChild( XMLUtils.createElementNode(doc, CryptOGAFormat.CRL_PRF_FILE_NAME, fileName));
    // A zero stamp means no file was loaded or saved, so the element is left out.
    if(fileDate > 0)
      parent.appendChild( XMLUtils.createElementNode(doc, CryptOGAFormat.CRL_PRF_FILE_DATE, fileDate + ""));

    return parent;
  }
}
