/*
 * Wraps the ENUMERATED status code of an OCSP response and maps it to a success flag and readable
 * text. It encodes as the bare ENUMERATED. Its Template decodes one ENUMERATED into a new
 * instance, so any code value is accepted on decode.
 */
package th.co.solvero.security.pki.x.OCSP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class OCSPResponseStatus implements ASN1Value {
    public static int successful = 0;

    public static int malformedRequest = 1;

    public static int internalError = 2;

    public static int tryLater = 3;

    public static int sigRequired = 5;

    public static int unauthorized = 6;

    /**
     * Prebuilt values in ascending code order. Array position is not the code, because code 4 has
     * no entry: position 4 holds sigRequired, code 5.
     */
    static public ENUMERATED status[] = { new ENUMERATED(successful),
            new ENUMERATED(malformedRequest), new ENUMERATED(internalError),
            new ENUMERATED(tryLater), new ENUMERATED(sigRequired),
            new ENUMERATED(unauthorized) 
    };

    // indexed by status code; code 4 is not used
    private String reasonTexts[] = { "successful", "Malformed Request",
            "Internal Error", "Try Later", null, "Signature Required",
            "Unauthorized" };
    private ENUMERATED statusCode;

    protected OCSPResponseStatus(ENUMERATED reasonCode) {
        statusCode = reasonCode;
    }
    public OCSPResponseStatus( int reasonCode) {
        statusCode = new ENUMERATED(reasonCode);
    }

    /**
     * The code indexes reasonTexts directly. For example, 3 gives "Try Later" and 4 gives null. A
     * code below 0 or above 6 throws ArrayIndexOutOfBoundsException.
     */
    public String getStatusText() {
        return reasonTexts[statusCode.intValue()];
    }
    /**
     * Every code other than 0, including unknown ones, gives false.
     */
    public boolean getStatus() {
        return statusCode.intValue()==0;
    }

    public final static Tag TAG = ENUMERATED.TAG;

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicit, OutputStream ostream) throws IOException {
        // The implicit tag is passed straight to the ENUMERATED, so no wrapper of its own is
        // written.
        statusCode.encode(implicit, ostream);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    /**
     * getTemplate returns this same instance on every call.
     */
    private final static Template TEMPLATE = new Template();

    public static Template getTemplate() {
        return TEMPLATE;
    }

    public static class Template implements ASN1Template {
        private SEQUENCE.Template seqt;

        @Override
        public boolean tagMatch(Tag t) {
            return TAG.equals(t);
        }

        @Override
        public ASN1Value decode(InputStream istream) throws IOException,
                InvalidBERException {
            return decode(TAG, istream);
        }

        @Override
        public ASN1Value decode(Tag implicit, InputStream istream)
                throws IOException, InvalidBERException {
            // Any decoded value is kept, with no check that it is a known code.
            ENUMERATED enu = (ENUMERATED) ENUMERATED.getTemplate()
                    .decode(implicit, istream);
            return new OCSPResponseStatus(enu);
        }
    }

}
