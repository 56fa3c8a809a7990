/*
 * Models one DistributionPoint entry holding an optional name, reason flags and CRL issuer, any of
 * which may be null. Template decodes the SEQUENCE and builds the object through the protected
 * constructor, and encode writes it back with the name wrapped in explicit [0] and the other two
 * under implicit [1] and [2]. getData and getURLs read only the name and issuer, and getURLs hands
 * off to DistributionPointName.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * <pre>
 *  DistributionPoint ::= SEQUENCE {
 *       distributionPoint       [0]     DistributionPointName OPTIONAL,
 *       reasons                 [1]     ReasonFlags OPTIONAL,
 *       cRLIssuer               [2]     GeneralNames OPTIONAL }
 * </pre>
 */
public class DistributionPoint implements org.mozilla.jss.asn1.ASN1Value {
    private BIT_STRING reasons;
    private GeneralNames cRLIssuer;
    private DistributionPointName dpn;
    protected DistributionPoint(DistributionPointName dn, BIT_STRING reasonFlags, GeneralNames crlIssuer) {
      reasons=reasonFlags;
      cRLIssuer=crlIssuer;
      dpn = dn;
    }

    public String getData() throws InvalidBERException, URISyntaxException {
      // Absent parts add nothing and the reason flags are never shown, so with neither name nor
      // issuer the result is an empty string.
      String crlIssuer = cRLIssuer==null?"":"CRL Issuer:\r\n"+cRLIssuer.getData();
      String dpnStr = dpn==null?"":"Distribution Point Name:\r\n"+dpn.getData();
      return dpnStr+crlIssuer;
    }

    public List getURLs() throws InvalidBERException, URISyntaxException {
      // Returns null, not an empty list, when the point has no name, so callers must check.
      return dpn==null?null:dpn.getURLs();
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(TAG,ostream);
    }

    public void encode(org.mozilla.jss.asn1.Tag implicit, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        // Absent fields are left out of the SEQUENCE; the name is explicitly tagged because it is
        // a CHOICE, whose own tag must survive inside [0].
        if (dpn != null) seq.addElement(new EXPLICIT(new org.mozilla.jss.asn1.Tag(0L), dpn));
        if (reasons != null) seq.addElement(new org.mozilla.jss.asn1.Tag(1L), reasons);
        if (cRLIssuer != null) seq.addElement(new org.mozilla.jss.asn1.Tag(2L), cRLIssuer);
        seq.encode(implicit,ostream);
    }

    public static final org.mozilla.jss.asn1.Tag TAG = SEQUENCE.TAG;

    public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }
    private static final Template TEMPLATE = new Template();

    public static Template getTemplate() {
        return TEMPLATE;
    }

    /** Template for decoding DistributionPoint. */
    public static class Template implements ASN1Template {
        /**
         * Built once per Template; the order of the optional elements added here fixes the indexes
         * that decode reads.
         */
        private SEQUENCE.Template seqt;
        

        public Template() {
            seqt = new SEQUENCE.Template();
            // The name is a CHOICE, so it is read under explicit [0], as encode writes it.
            seqt.addOptionalElement(EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(0L), DistributionPointName.getTemplate()));
            seqt.addOptionalElement(new org.mozilla.jss.asn1.Tag(1L), BIT_STRING.getTemplate());
            seqt.addOptionalElement(new org.mozilla.jss.asn1.Tag(2L), new GeneralNames.Template());
        }

        public boolean tagMatch(org.mozilla.jss.asn1.Tag t) {
            return DistributionPoint.TAG.equals(t);
        }

        public ASN1Value decode(InputStream istream) throws IOException,
            InvalidBERException {
            return decode(DistributionPoint.TAG, istream);
        }

        public ASN1Value decode(org.mozilla.jss.asn1.Tag implicit, InputStream istream) throws IOException, InvalidBERException {
            SEQUENCE seq = (SEQUENCE) seqt.decode(implicit,istream);
            // Positions follow the template order, and an absent optional element comes back as
            // null, so the name is checked and the casts of positions 1 and 2 may yield null.
            EXPLICIT dpn = (EXPLICIT) seq.elementAt(0);
            return new DistributionPoint(dpn == null ? null : (DistributionPointName) dpn.getContent(),(BIT_STRING)(seq.elementAt(1)),(GeneralNames)(seq.elementAt(2)));
        }
    }
}
