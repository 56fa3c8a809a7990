/*
 * Holds and serializes the signed body of an OCSP answer: the response data, the signature
 * algorithm identifier, the signature bits and an optional list of certificates. Instances are
 * built from raw parts for sending, or by the nested Template, which decodes a four-slot SEQUENCE
 * and hands the parts to the package-private constructor. OCSPResponse decodes one from its
 * response bytes when their OID equals OID. OCSPOperator then reads its response data to check
 * each certificate's status.
 */
package th.co.solvero.security.pki.x.OCSP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.x.XResponseData;

public class BasicOCSPResponse implements ASN1Value {
    /**
     * OCSPResponse.getResponseContent compares the response bytes' OID against this value to pick
     * this type.
     */
    public static String OID = OIDs.ocspBASIC;
    
    private XResponseData tbsRes;
    private AlgorithmIdentifier algoID;
    private BIT_STRING signature;   
    /**
     * Starts as an empty SEQUENCE so encode can test size() without a null check; an empty list
     * means the certificate element is left out.
     */
    private SEQUENCE certs=new SEQUENCE();
    
    private BasicOCSPResponse() {        
    }
    
    /**
     * certs must be non-null; an empty array leaves the list empty, so no certificate element is
     * encoded.
     */
    public BasicOCSPResponse(XResponseData tbsRes,AlgorithmProfile algo,byte[] signature,Certificate[] certs) {
        this.tbsRes=tbsRes; 
        this.algoID=new AlgorithmIdentifier(new OBJECT_IDENTIFIER(algo.getOID()));
        // The second argument is the count of unused bits in the last byte; 0 means every bit of
        // the signature bytes is used.
        this.signature=new BIT_STRING(signature,0);
        for(int i=0;i<certs.length;i++) {
            this.certs.addElement(certs[i]);
        }
    }
    BasicOCSPResponse(XResponseData tbsRes,AlgorithmIdentifier algo,BIT_STRING signature,SEQUENCE certs) {
        this.tbsRes=tbsRes; 
        this.algoID=algo;
        this.signature=signature;
        this.certs=certs;
    }
    
    public byte[] getSignature() {
        return signature.getBits();
    }
    public XResponseData getReponseData() {
        return tbsRes;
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
        seq.addElement(tbsRes);
        seq.addElement(algoID);
        seq.addElement(signature);
        // Element order is fixed: data, algorithm, signature, then the certificates under explicit
        // tag [0], only when there is at least one. This matches optional slot 3 in the Template.
        if(certs.size()>0) 
            seq.addElement(new EXPLICIT(new Tag(0), certs));
      
        // A caller-supplied implicit tag replaces the SEQUENCE tag; the one-argument encode passes
        // TAG.
        seq.encode(implicit, ostream);
    }
    
    public static Template getTemplate() {
        return new Template();
    }

    public static class Template implements ASN1Template {
        SEQUENCE.Template seqt=SEQUENCE.getTemplate();

        public Template() {
            seqt.addElement(new XResponseData.Template());
            seqt.addElement(AlgorithmIdentifier.getTemplate());
            seqt.addElement(BIT_STRING.getTemplate());        
            seqt.addOptionalElement(
                    EXPLICIT.getTemplate(new Tag(0),new SEQUENCE.OF_Template(Certificate.getTemplate())));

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
            SEQUENCE sq=new SEQUENCE();
            // The optional slot is null when the [0] element is absent. An empty SEQUENCE is
            // substituted so the decoded object re-encodes without certificates instead of failing
            // on null.
            if(seq.elementAt(3)!=null) {
                EXPLICIT exp=(EXPLICIT)seq.elementAt(3);
                sq=(SEQUENCE)exp.getContent();
            }
            return new BasicOCSPResponse((XResponseData)seq.elementAt(0),
                                         (AlgorithmIdentifier)seq.elementAt(1),
                                         (BIT_STRING)seq.elementAt(2),
                                         sq);
        }

    }

}
