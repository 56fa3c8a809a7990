/*
 * Keeps a non-empty SEQUENCE of organizational unit names and converts it to ASN.1 bytes or to a
 * comma-separated string. The public constructor and add take NumericString values, and Template
 * decodes each element with NumericString's template and rejects an empty sequence. removeAt
 * refuses to remove the last element. Encoding and tag matching use context tag [0] rather than
 * the universal SEQUENCE tag.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.TooFewElementsException;

/**
 * OrganizationalUnitNames ::= SEQUENCE SIZE 1..MAX OF OrganizationalUnitNAME
 *
 */
public class OrganizationalUnitNames implements ASN1Value {

    private SEQUENCE ous;

    @SuppressWarnings("unused")
    private OrganizationalUnitNames() {
    }

    public OrganizationalUnitNames(NumericString n) {
        ous = new SEQUENCE();
        ous.addElement(n);
    }

    /**
     * Used by decode, which passes a sequence that already holds at least one element.
     */
    OrganizationalUnitNames(SEQUENCE seq) {
        ous = seq;
    }

    public void add(NumericString n) {
        ous.addElement(n);
    }

    public PrintableString at(int idx) {
        return (PrintableString) ous.elementAt(idx);
    }

    public String getData() throws InvalidBERException {

        StringWriter str = new StringWriter();
        for (int i = 0; i < size(); i++) {
            // The separator goes before every element but the first, so "A" and "B" give "A, B".
            str.write((i > 0 ? ", " : "") + at(i).toString());
        }
        return str.toString();
    }

    public void removeAt(int idx) throws TooFewElementsException {
        // With one element left the call throws, so removeAt never leaves the collection empty.
        if (ous.size() <= 1) {
            throw new TooFewElementsException();
        }
        ous.removeElementAt(idx);
    }

    public int size() {
        return ous.size();
    }

    /**
     * Context tag [0] is used both as the default tag for writing and to recognize this type when
     * decoding.
     */
    public static final Tag TAG = new Tag(0);

    public Tag getTag() {
        // Builds a new Tag(0) on each call, which is equal to TAG.
        return new Tag(0);
    }

    public void encode(OutputStream ostream) throws IOException {
        ous.encode(TAG, ostream);
    }

    public void encode(Tag implicit, OutputStream ostream) throws IOException {
        ous.encode(implicit, ostream);
    }

    public static class Template implements ASN1Template {

        @Override
        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }

        @Override
        public ASN1Value decode(InputStream istream) throws IOException,
        InvalidBERException {
            return decode(TAG, istream);
        }

        @Override
        public ASN1Value decode(Tag implicit, InputStream istream)
        throws IOException, InvalidBERException {
            // NumericString.Template decodes each element of the sequence.
            SEQUENCE.OF_Template seqTemplate = new SEQUENCE.OF_Template(new NumericString.Template());

            SEQUENCE seq = (SEQUENCE) seqTemplate.decode(implicit, istream);
            // Enforces SIZE 1..MAX from the type definition.
            if (seq.size() < 1) {
                throw new InvalidBERException("OrganizationalUnitNames "
                        + "with zero elements, an GeneralNames "
                        + "must have at least one element");
            }
            return new OrganizationalUnitNames(seq);
        }
    }
}
