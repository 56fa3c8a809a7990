package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * The CMSVersion value of a CMS message, encoded as an ASN.1 INTEGER.
 */

public class CMSVersion implements ASN1Value {

    /**
     * These shared constants are plain instances with no equals() override, and fromInt() always
     * builds a new object, so compare versions with getVersion() rather than by reference.
     */
    public static final CMSVersion V0 = new CMSVersion(0);

    public static final CMSVersion V1 = new CMSVersion(1);

    public static final CMSVersion V2 = new CMSVersion(2);

    public static final CMSVersion V3 = new CMSVersion(3);

    public static final CMSVersion V4 = new CMSVersion(4);

    //when i decode a cms version, i store the INTEGER there
    private INTEGER version = null;

    CMSVersion(INTEGER version) {
        this.version = version;
    }

    /**
     * CMSVersion is internally represented as an INTEGER.
     */
    public CMSVersion(int ver) {
        this(new INTEGER(ver));
    }

    public int getVersion() {
        // intValue() keeps only the low-order 32 bits of the decoded INTEGER.
        return version.intValue();
    }

    public static CMSVersion fromInt(int ver) {
        return new CMSVersion(new INTEGER(ver));
    }

    //////////////////////////////////////////////////////
    // ASN1 machinery
    //////////////////////////////////////////////////////

    private static final Tag TAG = INTEGER.TAG;

    /**
     * Returns the tag.
     */
    public Tag getTag() {
        return TAG;
    }

    /**
     * Encodes the object, including the identifier, length, and contents.
     */
    public void encode(OutputStream ostream) throws IOException {
        encode(getTag(), ostream);
    }

    /**
     * Encodes the object, using an explicit tag.
     */
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        // The wrapped INTEGER does the encoding, so a tag passed here replaces the universal
        // INTEGER tag.
        version.encode(tag, ostream);
    }

    /**
     * @return A template for decoding CMSVersions.
     */
    public static Template getTemplate() {
        return templateInstance;
    }

    private static Template templateInstance = new Template();

    /**
     * Template class for typing ASN.1 encoding and decoding.
     */
    public static class Template implements ASN1Template {
        /**
         * Only the universal INTEGER tag matches, so an implicitly tagged version has to be
         * decoded through decode(Tag, InputStream).
         */
        public boolean tagMatch(Tag tag) {
            return (TAG.equals(tag));
        }

        public ASN1Value decode(InputStream istream) throws IOException,
                InvalidBERException {
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicitTag, InputStream istream)
                throws IOException, InvalidBERException {
            INTEGER ver;

            // The caller's tag is passed on, so a version carried under an implicit tag still
            // decodes.
            ver = (INTEGER) INTEGER.getTemplate().decode(implicitTag, istream);
            return new CMSVersion(ver);
        }
    }
}
