/*
 * Models a notice reference: an organization display text followed by a SEQUENCE of integer notice
 * numbers, read and written as an ASN.1 SEQUENCE. Template decodes the outer sequence with
 * DisplayText's template and a generic SEQUENCE template, then passes element 0 and element 1 to
 * the protected constructor. encode rebuilds the same two-element sequence each time. getData
 * renders the organization text and, when there are any, the notice numbers.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.x.DisplayText;

/**
 * 
 * NoticeReference ::= SEQUENCE {
 *                            organization     DisplayText,
 *                            noticeNumbers    SEQUENCE OF INTEGER }
 */
public class NoticeReference implements ASN1Value {

    private DisplayText organization;
    private SEQUENCE noticeNumbers;

    protected NoticeReference(DisplayText org, SEQUENCE noticeNumbers) {

        organization = org;
        this.noticeNumbers = noticeNumbers;
    }

    /**
     * Starts with the organization's own getData text. The notice-number block is added only when
     * the sequence is non-empty, so an empty list gives just the organization text.
     */
    public String getData() throws InvalidBERException {

        StringWriter sw = new StringWriter();

        sw.write(organization.getData());

        if (noticeNumbers.size() > 0) {
            sw.write("\r\n\tNotice Numbers");
            for (int i = 0; i < noticeNumbers.size(); i++) {
                // Each element is cast to INTEGER and reduced with intValue, which keeps only the
                // low 32 bits of a larger number.
                sw.write(((INTEGER) noticeNumbers.elementAt(i)).intValue()
                        + "");
            }
        }

        return sw.toString();

    }

    @Override
    public void encode(OutputStream ostream) throws IOException {

        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicit, OutputStream ostream) throws IOException {

        // The organization goes before noticeNumbers, which is the order the Template reads them
        // back.
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(organization);
        seq.addElement(noticeNumbers);
        seq.encode(implicit, ostream);
    }

    public static final Tag TAG = SEQUENCE.TAG;
    public Tag getTag() {
        return TAG;
    }    
    private static final Template TEMPLATE = new Template();

    public static Template getTemplate() {
        return TEMPLATE;
    }

    public static class Template implements ASN1Template {

        private SEQUENCE.Template sequenceTemplate = new SEQUENCE.Template();

        public Template() {
            sequenceTemplate.addElement(DisplayText.getTemplate());
            // A generic SEQUENCE template holds the notice numbers; getData later casts each of
            // its elements to INTEGER.
            sequenceTemplate.addElement(SEQUENCE.getTemplate());
        }

        public boolean tagMatch(Tag t) {
            return TAG.equals(t);
        }

        @Override
        public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
            return decode(TAG, istream);
        }

        @Override
        public ASN1Value decode(Tag implicit, InputStream istream)
        throws IOException, InvalidBERException {

            SEQUENCE seq = (SEQUENCE) sequenceTemplate.decode(implicit, istream);

            // Indexes 0 and 1 follow the addElement order in the Template constructor.
            return new NoticeReference((DisplayText) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
        }
    }
}
