/*
 * Models one ASN.1 SEQUENCE of two PrintableStrings, a type followed by a value, and turns it into
 * DER bytes and back. Encoding builds a new SEQUENCE from the two fields on every call. The nested
 * Template decodes by expecting exactly two PrintableStrings in that order. getData joins the pair
 * as type=value for display. The constructor is package-private, so outside this package instances
 * come only from Template.decode.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * BuiltInDomainDefinedAttribute Class
 * 
 * <pre>
 * BuiltInDomainDefinedAttribute ::= SEQUENCE {
 *      type PrintableString (SIZE (1..ub-domain-defined-attribute-type-length)),
 *      value PrintableString (SIZE (1..ub-domain-defined-attribute-value-length)) }
 * </pre>
 * 
 */
public class BuiltInDomainDefinedAttribute implements ASN1Value {

    private PrintableString type;
    private PrintableString value;

    /**
     * Neither argument is checked, so a null type or value makes getData throw a
     * NullPointerException.
     */
    BuiltInDomainDefinedAttribute(PrintableString type, PrintableString value) {
        this.type = type;
        this.value = value;
    }

    /**
     * For a type "a" and a value "1" this returns "a=1".
     */
    public String getData() {
        return type.toString() + "=" + value.toString();
    }

    //////////////////////////////////////////////////////////////
    // ASN.1 methods
    //////////////////////////////////////////////////////////////

    public static final Tag TAG = SEQUENCE.TAG;

    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    /**
     * The type must be added before the value, because Template.decode reads element 0 as the type
     * and element 1 as the value.
     */
    public void encode(Tag implicit, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(type);
        seq.addElement(value);
        seq.encode(implicit, ostream);
    }

    public static class Template implements ASN1Template {
        /**
         * Only the universal SEQUENCE tag matches here, although decode(Tag, InputStream) accepts
         * whatever implicit tag it is given.
         */
        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }

        public ASN1Value decode(InputStream istream) throws IOException,
                InvalidBERException {
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicit, InputStream istream)
                throws IOException, InvalidBERException {
            // A new template is built on each call and filled in element order, so the input must
            // hold exactly two PrintableStrings in sequence.
            SEQUENCE.Template seqt = SEQUENCE.getTemplate();
            seqt.addElement(PrintableString.getTemplate());
            seqt.addElement(PrintableString.getTemplate());
            // The casts hold because the template allows only a PrintableString in each position;
            // other input fails inside seqt.decode with InvalidBERException.
            SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
            return new BuiltInDomainDefinedAttribute((PrintableString) seq.elementAt(0),
                    (PrintableString) seq.elementAt(1));
        }
    }
}
