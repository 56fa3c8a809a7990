/*
 * Holds one ExtendedNetworkAddress CHOICE value as a plain ASN1Value: either the e163-4 SEQUENCE
 * of a number and optional sub-address, or a PresentationAddress. Template decodes a CHOICE built
 * from getE1634addressTemplate and PresentationAddress.Template and wraps whichever value matched.
 * getTag and both encode methods defer to that held value, so it is written back under its own
 * tag. getData reads only the SEQUENCE form.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.util.Assert;

/**
 * <pre>
 * ExtendedNetworkAddress ::= CHOICE {
 *      e163-4-address          SEQUENCE {
 *        number                  [0]     NumericString,
 *        sub-address             [1]     NumericString OPTIONAL },
 *      psap-address            [0]     PresentationAddress }
 * </pre>
 */
public class ExtendedNetworkAddress implements org.mozilla.jss.asn1.ASN1Value {
    private ASN1Value ena;

    protected ExtendedNetworkAddress(ASN1Value ena) throws InvalidBERException {
      this.ena=ena;
    }
    protected ExtendedNetworkAddress(SEQUENCE seq) throws InvalidBERException {
        ena = seq;
    }
    protected ExtendedNetworkAddress(PresentationAddress pa) throws InvalidBERException {
        ena = pa;
    }
    public ASN1Value getValue(){
      return ena;
    }
    public String getData() {
      // Casts the held value to the e163-4 SEQUENCE; position 1 is null when the sub-address was
      // absent.
      SEQUENCE seq = (SEQUENCE) ena;
      NumericString ns1 = (NumericString) seq.elementAt(0);
      NumericString ns2 = (NumericString) seq.elementAt(1);
      // Number, a space, then the sub-address: "123" and "45" give "123 45", and with no
      // sub-address "123 " keeps the trailing space.
      return new StringBuilder(String.valueOf(ns1.getData())).append(" ").append(ns2==null?"":ns2.getData()).toString();
    }

    /**
     * Number first and required, then an optional sub-address, both read as NumericString with
     * context tags [0] and [1].
     */
    public static SEQUENCE.Template getE1634addressTemplate() {
      NumericString.Template nT = new NumericString.Template();
      SEQUENCE.Template sT = SEQUENCE.getTemplate();
      // Element order fixes the positions getData reads: 0 is the number and 1 the sub-address.
      sT.addElement(new org.mozilla.jss.asn1.Tag(0), nT);
      sT.addOptionalElement(new org.mozilla.jss.asn1.Tag(1), nT);
      return sT;
    }


    public void encode(OutputStream ostream) throws IOException {
      encode(getTag(),ostream);
    }

    public void encode(org.mozilla.jss.asn1.Tag implicit, OutputStream ostream) throws IOException {
      ena.encode(implicit,ostream);
    }

    public org.mozilla.jss.asn1.Tag getTag() {
      return ena.getTag();
    }

    /** Template for decoding ExtendedNetworkAddress */
    private static final Template TEMPLATE = new Template();

    public static Template getTemplate() {
        return TEMPLATE;
    }

    public static class Template implements ASN1Template {
      private CHOICE.Template cTP;
      
      public Template(){
        cTP = CHOICE.getTemplate();
        cTP.addElement(ExtendedNetworkAddress.getE1634addressTemplate());
        cTP.addElement(new PresentationAddress.Template());
      }
      
      public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
        return cTP.tagMatch(tag);
      }
      
      public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        // The CHOICE picks the alternative by the tag found in the stream, and only its inner
        // value is kept.
        CHOICE choice =  (CHOICE) cTP.decode(istream);
        return new ExtendedNetworkAddress((ASN1Value)choice.getValue());
      }

      public ASN1Value decode(org.mozilla.jss.asn1.Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
        // The given tag only has to match one alternative; the CHOICE then reads the real tag
        // itself, so the argument does not change what is decoded.
        Assert._assert(tagMatch(implicitTag));
        return decode(istream);
      }
    }
}
