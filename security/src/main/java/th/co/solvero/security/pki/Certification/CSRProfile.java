/*
 * Keeps a PKCS#10 certification request as DER bytes together with bookkeeping fields: a serial
 * string, a friendly name, the register date, the export count and date, and the
 * certificate-import date. It moves the request between XML records, PEM or DER files and streams.
 * Profiles come from the static factories, from decode or base64Decode of request data, or from an
 * XML node through setXMLRecord, which also parses the bytes into the subject and the parsed
 * request. getPublicKey and is(PublicKey) need that parsed request, so they only work on profiles
 * built by setXMLRecord or decode.
 */
package th.co.solvero.security.pki.Certification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs10.CertificationRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.utils.Base64InputStream;
import th.co.solvero.security.utils.Base64OutputStream;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * This Profile keeping the Certification Signing Request in file.
 * It could be re-formating and Export to send to Certificate Authority.
 * It could be import the new Certificate.
 */

public class CSRProfile implements XMLRecord {

    public static String PEM_END_OF_REQUEST = CertificationReference.CSR_END_OF_REQUEST;

    public static String PEM_BEGIN_OF_REQUEST = CertificationReference.CSR_BEGIN_OF_REQUEST;
    /**
     * One formatter is shared by every instance; its pattern yields ten-character dates, the
     * length updCertImport checks for.
     */
    public static SimpleDateFormat dateFormater = new SimpleDateFormat(
            "MM/dd/yyyy");

    private String sn = null;

    private String friendlyName = null;

    private byte[] csr = null;

    private String registerDate = "";

    private boolean registered = false;

    //database field
    private String subject;

    private int export_count = 0;

    private String exportDate = "";

    private String certImportDate;

    //not database field
    private CertificationRequest certRequest;

    public static String PEM = "PEM";

    public static String DER = "DER";

    /**
     * Stores the bytes without parsing them, so subject and certRequest stay null until interplete
     * or decode fills them.
     */
    protected CSRProfile(String sn, byte[] csr, String frName, String regDate,
            boolean reg) {

        this.sn = sn;
        this.csr = csr;
        friendlyName = frName;
        registerDate = regDate;
        this.registered = reg;
    }

    /**
     * Parses csr with the JSS request template and takes the subject string from its DName; on
     * malformed BER only certRequest is cleared, and subject keeps whatever it held.
     */
    private void interplete() {
        //build interplete field
        try {
            certRequest = (CertificationRequest) ASN1Util
                    .decode(CertificationRequest.getTemplate(), csr);
            DName name = new DName(certRequest.getInfo().getSubject());
            subject = name.getSubject();
        } catch (InvalidBERException e) {
            //This value of certRequest is null when data source is incompleted
            certRequest = null;
        }

    }

    /**
     * Goes through setXMLRecord, so a profile built this way is always marked registered and has
     * its request parsed.
     */
    public CSRProfile(Node node) throws XMLRecordDataException {
        this.setXMLRecord(node);

    }

    // no database mapping
    public static CSRProfile getNewProfile(String sn, byte[] csr, String frName) {

        // A fresh profile is unregistered and stamped with Utils.trnDate() as its register date.
        return new CSRProfile(sn, csr, frName, Utils.trnDate(), false);

    }

    // database mapping
    public static CSRProfile getProfile(String sn, byte[] csrDer,
            String frName, String regDate) {

        // Marked registered and keeps the caller's register date as given.
        return new CSRProfile(sn, csrDer, frName, regDate, true);

    }

    /**
     * Replaces the bytes only; certRequest and subject are not refreshed until interplete runs.
     */
    protected void setCSRFromBase64(String dataStream) throws IOException {

        csr = Utils.getBytesFromBase64(dataStream);

    }

    /**
     * The format match ignores case. A format other than pem or der writes no file, yet the count
     * and export date still advance. If writing throws, they do not advance.
     */
    public void exportCSR(String fileName, String format)
            throws FileNotFoundException, IOException {

        if (format.equalsIgnoreCase("pem")) {
            exportCSRToPEMFile(fileName);
        } else if (format.equalsIgnoreCase("der")) {
            exportCSRToDERFile(fileName);
        }
        this.setExportCountNext();
    }

    /**
     * The Base64 body is collected in memory and read only after b64Out is closed, so everything
     * the encoder holds back is printed between the two marker lines.
     */
    protected void exportCSRToPEMFile(String fileName)
            throws FileNotFoundException, IOException {

        File pemFile = new File(fileName);
        PrintStream out = new PrintStream(new FileOutputStream(pemFile));
        out.println(PEM_BEGIN_OF_REQUEST);
        //must flush buffer to out
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        Base64OutputStream b64Out = new Base64OutputStream(new PrintStream(buff),
                16);
        b64Out.write(csr);
        b64Out.close();
        out.print(buff.toString());
        out.println(PEM_END_OF_REQUEST);
        out.close();
    }

    /**
     * Writes the same PEM text as the file export, but into the caller's stream, which is left
     * open; unlike exportCSR it does not touch the export count.
     */
    public void base64Encode(OutputStream out) throws IOException {

        PrintStream writer = new PrintStream(out);
        writer.println(PEM_BEGIN_OF_REQUEST);
        //must flush buffer to out
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        Base64OutputStream b64Out = new Base64OutputStream(new PrintStream(buff),
                16);
        b64Out.write(csr);
        b64Out.close();
        writer.print(buff.toString());
        writer.println(PEM_END_OF_REQUEST);
    }

    /**
     * Raw DER, with no markers and no Base64.
     */
    public void encode(OutputStream out) throws IOException {
        out.write(csr);
    }

    public InputStream getInputStream() {

        return new ByteArrayInputStream(csr);
    }

    /**
     * The file holds exactly the stored DER bytes.
     */
    protected void exportCSRToDERFile(String fileName)
            throws FileNotFoundException, IOException {

        File derFile = new File(fileName);
        FileOutputStream out = new FileOutputStream(derFile);
        out.write(csr);
        out.close();

    }

    /** get serial number */
    public String getSN() {

        return sn;

    }

    /** get public key :- get it from subjectPublicKeyInfo */
    public PublicKey getPublicKey() {

        // Throws NullPointerException unless the request data was decoded, either when loaded
        // from XML or by decode().
        return certRequest.getInfo().getSubjectPublicKeyInfo();
    }

    public String getExportDate() {

        return exportDate;
    }

    public int getExportCount() {
        return export_count;
    }

    /**
     * Each call adds one and overwrites exportDate with today's date in the MM/dd/yyyy pattern.
     */
    public void setExportCountNext() {

        this.export_count++;
        this.exportDate = dateFormater.format(Calendar.getInstance().getTime());

    }

    /**
     * Overwrites any earlier import date, unlike updCertImport.
     */
    public void setCertImport() {

        this.certImportDate = dateFormater
                .format(Calendar.getInstance().getTime());
    }

    public String getCertImportDate() {

        return certImportDate;
    }

    /**
     * Only interplete sets this, so profiles made by the factories or by decode return null here.
     */
    public String getSubjectName() {

        return subject;

    }

    public String getIssueDate() {

        return this.registerDate;

    }

    public void updCertImport() {
        updCertImport(Calendar.getInstance().getTime());
    }

    /**
     * Fills the import date only when it is null or shorter than ten characters; an empty string
     * is replaced, while a full MM/dd/yyyy value is kept.
     */
    public void updCertImport(Date date) {
        boolean req = false;

        if (certImportDate == null)
            req = true;
        else if (certImportDate.length() < 10) req = true;

        if (req) this.certImportDate = dateFormater.format(date);
    }

    public boolean isRegistered() {
        return this.registered;
    }

    /**
     * String.compareTo throws NullPointerException when either serial is null; otherwise this is
     * plain string equality.
     */
    public boolean is(String sn) {

        if (this.sn.compareTo(sn) == 0)
            return true;

        return false;

    }

    /**
     * True only when the request's signature verifies with key. Any exception gives false,
     * including the NullPointerException raised when no parsed request is held.
     */
    public boolean is(PublicKey key) {

        try {
            certRequest.verify(key);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Checks run in this order and stop at the first missing field, whose name is carried by the
     * exception; registerDate is not checked.
     */
    public void verify() throws CSRProfileVerifyException {

        if (sn == null) throw new CSRProfileVerifyException("SerialNumber");
        if (friendlyName == null)
            throw new CSRProfileVerifyException("FriendlyName");
        if (csr == null)
            throw new CSRProfileVerifyException("CertificationRequest");

    }

    /**
     * Reads only element children and matches their names against the record constants, ignoring
     * case. Unknown elements are skipped, and a repeated element overwrites the earlier value. Any
     * failure, such as a non-numeric export count, is rethrown as XMLRecordDataException with the
     * cause's text.
     */
    public void setXMLRecord(Node node) throws XMLRecordDataException {

        NodeList nodeList = node.getChildNodes();

        if (nodeList.getLength() <= 0)
            throw new XMLRecordDataException("CSRProfile",
                    " Empty node was supplied " + node.toString());
        try {
            for (int i = 0; i < nodeList.getLength(); i++) {

                if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,
                        nodeList.item(i).getNodeType())) {

                    String nv = Utils.nodeValue(nodeList.item(i));
                    String nn = Utils.nodeName(nodeList.item(i));

                    if (nn.equalsIgnoreCase(CryptOGAFormat.CSR_REC_SN)) {
                        this.sn = nv;
                    } else if (nn
                            .equalsIgnoreCase(CryptOGAFormat.CSR_REC_FRNAME)) {
                        this.friendlyName = nv;
                    } else if (nn.equalsIgnoreCase(CryptOGAFormat.CSR_REC_DATE)) {
                        this.registerDate = nv;
                    } else if (nn
                            .equalsIgnoreCase(CryptOGAFormat.CSR_REC_EXPORT_CNT)) {
                        Integer integer = new Integer(nv);
                        this.export_count = integer.intValue();
                    } else if (nn
                            .equalsIgnoreCase(CryptOGAFormat.CSR_REC_EXPORT_DATE)) {
                        this.exportDate = nv;
                    } else if (nn
                            .equalsIgnoreCase(CryptOGAFormat.CSR_REC_CERT_IMPORT_DATE)) {
                        this.certImportDate = nv;
                    } else if (nn.equalsIgnoreCase(CryptOGAFormat.CSR_REC_DATA)) {
                        this.setCSRFromBase64(nv);
                    }

                }

            }
            // Parsing runs after the loop so it sees the data element wherever it appears among
            // the children.
            interplete();

            registered = true;

        } catch (Exception e) {
            throw new XMLRecordDataException("CSRProfile", e.toString());
        }
    }

    /**
     * Export date and certificate-import date are written only when non-null. A new profile has an
     * empty export date, so it still gets an empty element, but it has no import element.
     * setXMLRecord reads by name, so element order does not matter when reading back.
     */
    public Node getXMLNode(Document doc) throws XMLNodeConversionException {
        Element parent = doc.createElement(getElementName());

        parent.appendChild(XMLUtils.createElementNode(doc,
                CryptOGAFormat.CSR_REC_SN, sn));
        parent.appendChild(XMLUtils.createElementNode(doc,
                CryptOGAFormat.CSR_REC_FRNAME, friendlyName));
        parent.appendChild(XMLUtils.createElementNode(doc,
                CryptOGAFormat.CSR_REC_EXPORT_CNT, export_count + ""));
        if (exportDate != null)
            parent.appendChild(XMLUtils.createElementNode(doc,
                    CryptOGAFormat.CSR_REC_EXPORT_DATE, exportDate));

        if (certImportDate != null)
            parent.appendChild(XMLUtils.createElementNode(doc,
                    CryptOGAFormat.CSR_REC_CERT_IMPORT_DATE, certImportDate));
        try {

            parent.appendChild(XMLUtils.createElementNode(doc,
                    CryptOGAFormat.CSR_REC_DATA, Utils.getBase64FromDER(csr)));

        } catch (IOException e) {
            throw new XMLNodeConversionException("CertificationRequest",
                    this.getElementName(), e.toString());
        }
        parent.appendChild(XMLUtils.createElementNode(doc,
                CryptOGAFormat.CSR_REC_DATE, registerDate));

        return parent;

    }

    public String getParentElementName() {

        return CryptOGAFormat.CSR_PARENT;
    }

    public String getElementName() {

        return CryptOGAFormat.CSR_REC;

    }

    /**
     * Fully parses the node into a temporary profile, so a malformed node throws, and then
     * compares serial numbers only.
     */
    public boolean isXMLNode(Node node) throws XMLRecordDataException {

        boolean rtn = false;
        CSRProfile csrProfile = new CSRProfile(node);
        rtn = this.is(csrProfile.getSN());

        return rtn;

    }

    /**
     * Reads the whole stream into memory and turns it into text with the platform default charset
     * before looking for the markers.
     */
    public static CSRProfile base64Decode(InputStream in) throws IOException,
            ASN1Exception {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;

        while ((b = in.read()) > -1)
            buffer.write(b);

        //Check header and footer
        String raw = new String(buffer.toByteArray());
        int bn, en;
        bn = raw.indexOf(PEM_BEGIN_OF_REQUEST);
        // Skips the marker and the line break after it (CRLF, LF or CR). Without a begin
        // marker the whole text is decoded.
        if (bn > -1) {
            raw = raw.substring(bn + PEM_BEGIN_OF_REQUEST.length());
            if (raw.startsWith("\r")) raw = raw.substring(1);
            if (raw.startsWith("\n")) raw = raw.substring(1);
        }
        // Text from the end marker onward is dropped; without an end marker everything left is
        // decoded.
        en = raw.indexOf(PEM_END_OF_REQUEST);
        if (en > -1) raw = raw.substring(0, en);

        Base64InputStream b64Reader = new Base64InputStream(
                new ByteArrayInputStream(raw.getBytes()));

        return CSRProfile.decode(b64Reader);
    }

    /**
     * Builds the serial from the String.hashCode of the encoded public key info, written as a
     * decimal that may be negative, so the same key always gives the same serial. The stored bytes
     * are a re-encoding of the parsed request rather than the input. The friendly name comes from
     * the subject. Only BER errors become ASN1Exception; IOException passes through.
     */
    public static CSRProfile decode(InputStream in) throws IOException,
            ASN1Exception {

        try {
            CertificationRequest req = (CertificationRequest) CertificationRequest
                    .getTemplate().decode(in);
            //set profile
            String sn = new String(
                    req.getInfo().getSubjectPublicKeyInfo().getEncoded())
                    .hashCode()
                    + "";
            DName name = new DName(req.getInfo().getSubject());
            CSRProfile profile = CSRProfile.getNewProfile(sn, ASN1Util.encode(req),
                    name.getFriendlyName());
            profile.certRequest = req;
            return profile;

        } catch (InvalidBERException e) {
            throw new ASN1Exception(e);
        }

    }

}
