/*
 * Holds the fields of a timestamp token info and converts them to and from an ASN.1 SEQUENCE. The
 * nested Template lists ten elements in a fixed order. Its decode reads them by position into the
 * protected constructor, and encode writes them back in the same order, skipping absent optional
 * values and tagging the tsa name and the extensions. The accessors expose the message imprint
 * digest, its algorithm OID and the nonce.
 */
package th.co.solvero.security.pki.x.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

import th.co.solvero.security.pki.x.XGeneralName;

/**
 * The <code>TimestampTokenInfo</code> defined as an object for timestamp token info.
 */
public class TimestampTokenInfo implements ASN1Value
{

    public final static INTEGER VERSION = new INTEGER(1);

    private INTEGER version;
    private OBJECT_IDENTIFIER tsaPolicy;
    private MessageImprint msgImprint;
    private INTEGER sn;
    private GeneralizedTime genTime;
    private Accuracy accuracy;
    private BOOLEAN ordering;
    private INTEGER nonce;
    private XGeneralName tsa;
    /**
     * Extensions kept as the decoded SEQUENCE of Extension values and written back under implicit
     * tag [1].
     */
    private SEQUENCE exts;

    /**
     * accuracy, nc, tsaName and ext may be null for absent optional elements; the other arguments
     * come from required positions.
     */
    protected TimestampTokenInfo(INTEGER v, OBJECT_IDENTIFIER tsaPol, MessageImprint mi, INTEGER sn,
            GeneralizedTime gTime, Accuracy accuracy, BOOLEAN ordering, INTEGER nc, XGeneralName tsaName, SEQUENCE ext)
            throws InvalidBERException
    {
        version = v;
        tsaPolicy = tsaPol;
        msgImprint = mi;
        this.sn = sn;
        genTime = gTime;
        this.accuracy = accuracy;
        this.ordering = ordering;
        nonce = nc;
        tsa = tsaName;
        exts = ext;
    }

    /**
     * Both this and getDigestAlgoOID delegate to msgImprint, so they need a non-null imprint.
     */
    public byte[] getDigest() throws InvalidBERException
    {
        return msgImprint.getDigest();
    }

    public String getDigestAlgoOID()
    {
        return msgImprint.getOID();
    }

    /**
     * Returns the absolute value, so an encoded nonce of -5 reads as 5; an absent nonce gives
     * zero, which looks the same as an encoded zero.
     */
    public BigInteger getNonce()
    {
        if (nonce != null)
        {
            return nonce.abs();
        }
        return BigInteger.ZERO;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {
        encode(TAG, ostream);
    }

    /**
     * Follows the template order; ordering is always written, and accuracy, nonce, tsa and
     * extensions are written only when non-null.
     */
    @Override
    public void encode(Tag implicit, OutputStream ostream) throws IOException
    {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(version);
        seq.addElement(tsaPolicy);
        seq.addElement(msgImprint);
        seq.addElement(sn);
        seq.addElement(genTime);
        if (accuracy != null)
        {
            seq.addElement(accuracy);
        }
        seq.addElement(ordering);
        if (nonce != null)
        {
            seq.addElement(nonce);
        }
        if (tsa != null)
        {
            seq.addElement(new EXPLICIT(new Tag(0), tsa));
        }
        if (exts != null)
        {
            // The implicit tag [1] replaces the SEQUENCE tag, as the decode template expects at
            // that position.
            seq.addElement(new Tag(1), exts);
        }

        seq.encode(implicit, ostream);
    }

    public final static Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag()
    {
        return TAG;
    }

    private final static Template TEMPLATE = new Template();

    public static Template getTemplate()
    {
        return TEMPLATE;
    }

    public static class Template implements ASN1Template
    {
        private SEQUENCE.Template seqt = new SEQUENCE.Template();

        /**
         * Positions 0 to 9 are version, policy, imprint, serial number, time, accuracy, ordering,
         * nonce, tsa and extensions, and decode reads them by these indexes. Ordering falls back
         * to false when absent, so position 6 is filled after decode.
         */
        public Template()
        {
            seqt.addElement(INTEGER.getTemplate());
            seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
            seqt.addElement(MessageImprint.getTemplate());
            seqt.addElement(INTEGER.getTemplate());
            seqt.addElement(GeneralizedTime.getTemplate());
            seqt.addOptionalElement(Accuracy.getTemplate());
            seqt.addElement(BOOLEAN.getTemplate(), new BOOLEAN(false));// ordering
            seqt.addOptionalElement(INTEGER.getTemplate());// nonce
            seqt.addOptionalElement(new Tag(0), XGeneralName.getTemplate()); // tsa [0]
            seqt.addOptionalElement(new Tag(1), new SEQUENCE.OF_Template(Extension.getTemplate())); // extensions [1]
        }

        @Override
        public boolean tagMatch(Tag tag)
        {
            return TAG.equals(tag);
        }

        @Override
        public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException
        {
            return decode(TAG, istream);
        }

        @Override
        public ASN1Value decode(Tag implicit, InputStream istream) throws IOException, InvalidBERException
        {
            // Optional positions 5, 7, 8 and 9 come back null when their elements were absent.
            SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
            Accuracy accu = null;
            INTEGER n = null;
            XGeneralName g = null;
            SEQUENCE s = null;
            if (seq.elementAt(5) != null)
            {
                accu = (Accuracy) seq.elementAt(5);
            }
            if (seq.elementAt(7) != null)
            {
                n = (INTEGER) seq.elementAt(7);
            }
            if (seq.elementAt(8) != null)
            {
                g = (XGeneralName) seq.elementAt(8);
            }
            if (seq.elementAt(9) != null)
            {
                s = (SEQUENCE) seq.elementAt(9);
            }
            return new TimestampTokenInfo((INTEGER) seq.elementAt(0), (OBJECT_IDENTIFIER) seq.elementAt(1),
                    (MessageImprint) seq.elementAt(2), (INTEGER) seq.elementAt(3), (GeneralizedTime) seq.elementAt(4),
                    accu, (BOOLEAN) seq.elementAt(6), n, g, s);
        }

    }

}
