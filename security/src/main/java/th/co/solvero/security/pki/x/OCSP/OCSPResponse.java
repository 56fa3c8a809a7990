/*
 * An OCSP response as both an ASN.1 value and a transport package: a status code plus optional
 * response bytes under explicit tag [0]. The Template decodes that two-slot SEQUENCE, and the
 * format-aware decode copies the result into this instance. getResponseContent turns the response
 * bytes into a BasicOCSPResponse when their OID says so. OCSPOperator.sendRequest receives this
 * type from the transport, and verify reads the status before the content.
 */
package th.co.solvero.security.pki.x.OCSP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.XResponseBytes;
import th.co.solvero.security.utils.Base64InputStream;
import th.co.solvero.security.utils.Base64OutputStream;

public class OCSPResponse implements ASN1Value,PKIDataPackage {
    
    public static String BASIC_OCSP_RESPONSE_OID= OIDs.ocspBASIC;
    
    private OCSPResponseStatus status;
    private XResponseBytes response;
    /**
     * Each instance gets its own default response header.
     */
    private PKITrnsHeader header=new OCSPResHeader();
    /**
     * Leaves status and response null; decode or the setters must fill status before getStatus,
     * getStatusText or encode, which read it directly.
     */
    public OCSPResponse() {       
    }
    OCSPResponse(OCSPResponseStatus status,XResponseBytes response) {
        this.status=status;
        this.response=response;
    }
    public void setResponseStatus(OCSPResponseStatus status) {
        this.status=status;
    }
    public void setResponseBytes(XResponseBytes response) {
        this.response=response;
    }
    public OCSPResponseStatus getResponseStatus() {
        return status;
    }
    public boolean getStatus() {
        // True only for status code 0.
        return status.getStatus();
    }
    public String getStatusText() {
        return status.getStatusText();
    }
    public XResponseBytes getResponseBytes() {
        return response;
    }
    /**
     * Requires response bytes to be set, because their OID and content are read without a check.
     * The content is decoded from a byte array as a BasicOCSPResponse when the OID matches
     * BasicOCSPResponse.OID. Any other OID raises IllegalArgumentException naming that OID.
     */
    public ASN1Value getResponseContent() throws InvalidBERException,IOException {
        String oid=this.response.getOID();
        ByteArrayInputStream in=new ByteArrayInputStream(this.response.getContent());
        if(oid.equals(BasicOCSPResponse.OID)) {
           return BasicOCSPResponse.getTemplate().decode(in);
        }
        throw new IllegalArgumentException(new StringBuilder("The response content type is unknow,oid#").append(oid).toString());
    }
    public final static Tag TAG=SEQUENCE.TAG;
    
    @Override
    public Tag getTag()  {
        return TAG;
    }

    @Override
    public void encode( OutputStream ostream) throws IOException {
        encode(TAG,ostream);
    }

    @Override
    public void encode(Tag implicit, OutputStream ostream) throws IOException {
        SEQUENCE seq=new SEQUENCE();
        // Status always comes first. The response bytes follow under [0] only when set, matching
        // optional slot 1 in the Template.
        seq.addElement(status);
        if(response!=null)
            seq.addElement(new EXPLICIT(new Tag(0), response));
        seq.encode(implicit, ostream);
    }
    
    public static Template getTemplate() {
        return new Template();
    }

    public static class Template implements ASN1Template {
        SEQUENCE.Template seqt=SEQUENCE.getTemplate();

        public Template() {
            seqt.addElement(new OCSPResponseStatus.Template());        
            seqt.addOptionalElement(
                    EXPLICIT.getTemplate(new Tag(0),new XResponseBytes.Template()));

        }
        @Override
        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }

        @Override
        public ASN1Value decode(InputStream istream) throws IOException,InvalidBERException {
           return decode(TAG,istream);
        }
        @Override
        public ASN1Value decode(Tag implicit, InputStream istream) throws IOException, InvalidBERException {
            
            SEQUENCE seq=(SEQUENCE)seqt.decode(implicit, istream);
            XResponseBytes res=null;
            // Slot 1 is null when no [0] element was sent, which leaves the decoded response
            // without bytes.
            if(seq.elementAt(1)!=null) {
                EXPLICIT exp=(EXPLICIT)seq.elementAt(1);
                res=(XResponseBytes)exp.getContent();
            }
            return new OCSPResponse((OCSPResponseStatus)seq.elementAt(0),res);
        }

    }
    /**
     * Decodes into a temporary response and copies its bytes and status into this one; the header
     * is kept. format must be non-null, because equals is called on it.
     */
    public void decode(InputStream in,TransportEncodeFormat format) throws IOException {
        try {
            OCSPResponse res;
            if(format.equals(TransportEncodeFormat.PEM)) {
                Base64InputStream b64In=new Base64InputStream(in);
                  res=(OCSPResponse)getTemplate().decode(b64In);
            } else {
                 res=(OCSPResponse)getTemplate().decode(in);               
            }  
            this.setResponseBytes(res.getResponseBytes());
            this.setResponseStatus(res.getResponseStatus()); 
        } catch (InvalidBERException e) {
            throw new TransportPackageEncodingFailException(e);
        }
        
    }
    /**
     * PEM output goes through Base64, and both the Base64 stream and the PrintStream are flushed
     * so all bytes reach out. Any other format writes raw DER.
     */
    public void encode(OutputStream out,TransportEncodeFormat format) throws IOException {
        if(format.equals(TransportEncodeFormat.PEM)) {
            PrintStream printer=new PrintStream(out);
            Base64OutputStream b64Out=new Base64OutputStream(printer,16);
            encode(b64Out);
            b64Out.flush();
            printer.flush();
        } else {
            encode(out);
        }
    }
    
    @Override
    public PKITrnsHeader getHeader() {
       return header;
    }

    @Override
    public void setHeader(PKITrnsHeader header) {
        this.header=header;    
        
    }
    
    @Override
    public void setTrnsHeader(TransportHeader header) {
        // Hands the transport header to the existing header object's set instead of replacing it.
        this.header.set(header); 
    }
}
