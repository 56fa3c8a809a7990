/*
 * Holds a non-empty SEQUENCE of GeneralName objects, read and written as an ASN.1 SEQUENCE OF
 * GeneralName. Template decodes each element with GeneralName's shared template and rejects an
 * empty sequence, and the public constructor starts with one name. getData lists each name's text
 * form, and getURLs collects only the URI alternatives; both walk at(0) through at(size()-1).
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * GeneralNames ::= SEQUENCE SIZE 1..MAX OF GeneralName
 *
 */
public class GeneralNames implements ASN1Value {

    private SEQUENCE gns;

    @SuppressWarnings("unused")
    private GeneralNames() {
    }

    public GeneralNames(GeneralName n) {
        gns = new SEQUENCE();
        gns.addElement(n);
    }

    /**
     * Every element of the given sequence must be a GeneralName, since at casts each one.
     */
    GeneralNames(SEQUENCE seq) {
        gns = seq;
    }

    public GeneralName at(int idx) {
        return (GeneralName) gns.elementAt(idx);
    }

    public int size() {
        return gns.size();
    }

    public String getData() throws InvalidBERException, URISyntaxException {

        StringWriter str = new StringWriter();

        for (int i = 0; i < size(); i++) {

            // Each name ends with CRLF, so two names "a" and "b" give "a\r\nb\r\n", with the
            // trailing line break included.
            str.write(at(i).getData() + "\r\n");
        }

        return str.toString();

    }

    public List getURLs() throws InvalidBERException, URISyntaxException {

        List list = new ArrayList();
        for (int i = 0; i < size(); i++) {
            // Names that are not URIs give null from getURL and are skipped, so the list holds URI
            // strings only, in sequence order.
            if (at(i).getURL() != null) {
                list.add(at(i).getURL());
            }
        }

        return list;

    }

    public static final Tag TAG = SEQUENCE.TAG;

    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // The default encoding uses the universal SEQUENCE tag; the overload below takes an
        // implicit tag for use inside a tagged field.
        gns.encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicit, OutputStream ostream) throws IOException {
        gns.encode(implicit, ostream);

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
            // Each element is decoded with GeneralName's shared template, so it keeps the context
            // tag it was read with.
            SEQUENCE.OF_Template seqTemplate = new SEQUENCE.OF_Template(
                    GeneralName.getTemplate());

            SEQUENCE seq = (SEQUENCE) seqTemplate.decode(implicit, istream);
            // Enforces SIZE 1..MAX from the type definition.
            if (seq.size() < 1) {
                throw new InvalidBERException("GeneralNames "
                        + "with zero elements, an GeneralNames "
                        + "must have at least one element");
            }

            return new GeneralNames(seq);
        }

    }

}
