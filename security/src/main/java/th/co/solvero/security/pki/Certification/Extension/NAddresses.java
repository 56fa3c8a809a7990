/*
 * Keeps a non-empty SET OF OCTET STRING and converts it to ASN.1 bytes or to one text string. The
 * public constructor starts the set with one octet string, and add appends more. Template decodes
 * a SET OF OCTET STRING and refuses an empty set. getData concatenates the bytes of every element
 * and reports any failure as an ASN1Exception.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.ASN1Exception;

/**
 * NAddresses ::= SET SIZE 1..MAX OF NAddress Octets
 */
public class NAddresses implements ASN1Value {

    /**
     * Holds a SET, whether built by the public constructor or decoded.
     */
    private SET ots;

    private NAddresses() {
    }

    public NAddresses(OCTET_STRING ot) {
        ots = new SET();
        ots.addElement(ot);
    }

    NAddresses(SET set) {
        ots = set;
    }

    public void add(OCTET_STRING ot) {
        ots.addElement(ot);
    }

    /**
     * The cast holds for elements supplied by add, by the constructor or by decode, since all
     * three store OCTET_STRING values.
     */
    public OCTET_STRING at(int idx) {
        return (OCTET_STRING) ots.elementAt(idx);
    }

    public int size() {
        return ots.size();
    }

    public String getData() throws ASN1Exception {

        try {
            StringWriter sw = new StringWriter();

            for (int i = 0; i < size(); i++) {
                // The bytes of each element become text through the platform default charset and
                // are appended with no separator, so "12" and "34" give "1234".
                sw.write(new String(at(i).toByteArray()));
            }
            return sw.toString();
        } catch (Exception e) {
            // Any exception raised in the loop is rethrown as an ASN1Exception that carries the
            // original's toString text.
            throw new ASN1Exception(e.toString());
        }

    }

    public static final Tag TAG = SET.TAG;
    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException {
        // Writes with the collection's own tag rather than TAG. That is a SET tag whether decoded
        // or built by the public constructor.
        ots.encode(ostream);
    }

    public void encode(Tag implicit, OutputStream ostream) throws IOException {
        // Writes under the caller's implicit tag instead of the SET tag.
        ots.encode(implicit, ostream);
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
            SET.OF_Template setTemplate = new SET.OF_Template(
                    OCTET_STRING.getTemplate());

            SET set = (SET) setTemplate.decode(implicit, istream);
            // Enforces SIZE 1..MAX from the type definition.
            if (set.size() < 1) {
                throw new InvalidBERException(
                        "NAddress with zero elements, "
                        + "an NAddress must have at least one element");
            }
            return new NAddresses(set);
        }

    }
}
