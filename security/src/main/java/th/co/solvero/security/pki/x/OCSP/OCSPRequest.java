/*
 * An OCSP request as both an ASN.1 value and a transport package: a TBS request plus an optional
 * signature under explicit tag [0]. encode and the nested Template write and read that two-slot
 * SEQUENCE. The format-aware encode and decode add Base64 for PEM, and decode moves the decoded
 * parts into this instance. Each request carries an OCSPReqHeader by default; setHeader replaces
 * it and setTrnsHeader updates it.
 */
package th.co.solvero.security.pki.x.OCSP;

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

import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.XSignature;
import th.co.solvero.security.pki.x.XTBSRequest;
import th.co.solvero.security.utils.Base64InputStream;
import th.co.solvero.security.utils.Base64OutputStream;

public class OCSPRequest implements ASN1Value,PKIDataPackage {
    private XTBSRequest tbsReq;
    private XSignature signature;
   
    private boolean verify;
    /**
     * Each instance gets its own default header, so changing one request's header does not touch
     * another's.
     */
    private PKITrnsHeader header=new OCSPReqHeader();
    
    private OCSPRequest() {
        
    }
    public OCSPRequest(XTBSRequest tbsRequest) {
        // Leaves the signature null, so encode writes only the TBS request.
        this(tbsRequest,null);
    }
    public OCSPRequest(XTBSRequest tbsRequest,XSignature signature) {
        this.tbsReq=tbsRequest;
        this.signature=signature;
    }
    
    public XSignature getSignature() {
        return signature;
    }
    public XTBSRequest getTBSRequest() {
        return tbsReq;
    }
    public boolean isVerify() {
        return verify;
    }
    public void setSignature(XSignature signature) {
        this.signature =signature;
    }
    public void setTBSRequest(XTBSRequest req) {
       this.tbsReq=req;
    }
    public void setVerify(boolean flag) {
        verify=flag;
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
        seq.addElement(tbsReq);
        // The signature goes under explicit [0] only when present. This matches optional slot 1 in
        // the Template.
        if(signature!=null)
            seq.addElement(new EXPLICIT(new Tag(0), signature));
        seq.encode(implicit, ostream);
    }
    
    public static Template getTemplate() {
        return new Template();
    }

    public static class Template implements ASN1Template {
        SEQUENCE.Template seqt=SEQUENCE.getTemplate();

        public Template() {
            seqt.addElement(new XTBSRequest.Template());
            seqt.addOptionalElement(
                    EXPLICIT.getTemplate(new Tag(0),new XSignature.Template()));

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
            XSignature sgn=null;
            // Slot 1 is null when the [0] element is missing, and the request is then built with a
            // null signature.
            if(seq.elementAt(1)!=null) {
                EXPLICIT exp=(EXPLICIT)seq.elementAt(1);
                sgn=(XSignature)exp.getContent();
            }
            return new OCSPRequest((XTBSRequest)seq.elementAt(0),sgn);
        }

    }
 
    /**
     * Decodes into a temporary request and copies its TBS request and signature into this one. The
     * header and verify flag keep their current values.
     */
    public void decode(InputStream in,TransportEncodeFormat format) throws IOException {
        try {
            // Only PEM input is Base64-decoded; other formats are read as raw DER. A null format
            // also reads raw, because the comparison is made on the PEM constant.
            if(TransportEncodeFormat.PEM.equals(format))
                in=new Base64InputStream(in);
            OCSPRequest req=(OCSPRequest)getTemplate().decode(in);
            this.setTBSRequest(req.getTBSRequest());
            this.setSignature(req.getSignature());
        } catch (InvalidBERException e) {
            // A BER error is rethrown as a transport encoding failure.
            throw new TransportPackageEncodingFailException(e);
        }
    }
    public void encode(OutputStream out,TransportEncodeFormat format) throws IOException {
        // format must be non-null here, because equals is called on it. Every format other than
        // PEM writes raw DER.
        if(format.equals(TransportEncodeFormat.PEM)) {
            PrintStream printer=new PrintStream(out);
            Base64OutputStream b64Out=new Base64OutputStream(printer,16);
            encode(b64Out);
            // Flushing pushes buffered Base64 output through before returning; none of the streams
            // is closed here.
            b64Out.flush();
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
        // Hands the transport header to the current header object's set instead of replacing that
        // object.
        this.header.set(header); 
    }

}
