/*
 * Carries the EDIPartyName pair of a name assigner and a party name as DirectoryString values.
 * Template decodes a SEQUENCE of two DirectoryStrings, first assigner then party, and builds the
 * object; encode writes the same two in the same order under the given tag, by default [5].
 * getData formats both as labelled lines.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.DirectoryString;

/**
 * <pre>
 *  EDIPartyName ::= SEQUENCE {
 *       nameAssigner            [0]     DirectoryString OPTIONAL,
 *       partyName               [1]     DirectoryString }
 * </pre>
 */
public class EDIPartyName implements org.mozilla.jss.asn1.ASN1Value {
    private DirectoryString assigner, party;
    
    protected EDIPartyName(DirectoryString assigner, DirectoryString party) throws InvalidBERException {
      this.assigner=assigner;
      this.party=party;
    }
    public String getNameAssigner() {
      return assigner.toString();
    }
    public String getPartyName() {
      return party.toString();
    }

    public String getData() {
      // Output is two lines, e.g. "Name Assigner=X\r\nParty Name=Y", with no trailing line break.
      return new StringBuilder("Name Assigner=").append(getNameAssigner()).append("\r\n").
              append("Party Name=").append(getPartyName()).toString();
    }

    public void encode(OutputStream ostream) throws IOException {
      encode(TAG,ostream);
    }

    public void encode(org.mozilla.jss.asn1.Tag implicit, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        // Order matters: decode reads element 0 as the assigner and element 1 as the party.
        seq.addElement(assigner);
        seq.addElement(party);
        seq.encode(implicit,ostream);
    }

    /**
     * Encoded and matched under context tag [5].
     */
    public static final org.mozilla.jss.asn1.Tag TAG = new org.mozilla.jss.asn1.Tag(5L);

    public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }
    private static final Template TEMPLATE = new Template();

    public static Template getTemplate() {
        return TEMPLATE;
    }
    /** Template for decoding EDIPartyName. */
    public static class Template implements ASN1Template {
        private SEQUENCE.Template seqt;

        public Template() {
            seqt = new SEQUENCE.Template();
            // Both elements are added as required here, so a sequence with only one
            // DirectoryString does not decode.
            seqt.addElement(DirectoryString.getTemplate());
            seqt.addElement(DirectoryString.getTemplate());
        }

        public boolean tagMatch(org.mozilla.jss.asn1.Tag t) {
          // Only a tag equal to [5] matches, the same tag getTag reports.
          return EDIPartyName.TAG.equals(t);
        }

        public ASN1Value decode(InputStream istream) throws IOException,InvalidBERException {
          // Without a tag argument, decoding expects [5] in the stream.
          return decode(EDIPartyName.TAG, istream);
        }

        public ASN1Value decode(org.mozilla.jss.asn1.Tag implicit, InputStream istream) throws IOException, InvalidBERException {
          SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
          return new EDIPartyName((DirectoryString)seq.elementAt(0),(DirectoryString)seq.elementAt(1));
        }
    }
}
