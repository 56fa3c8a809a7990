/*
 * Carries a timestamp response made of a status record and an optional CMS content info, and reads
 * or writes it as an ASN.1 SEQUENCE, either as raw BER bytes or as Base64 text. The nested
 * Template decodes the SEQUENCE into a new instance, and the transport-level decode copies that
 * instance's two fields into this one, so a default-constructed object is filled in place.
 * getTokenInfo unwraps a signed-data content info one level when present and then decodes the
 * inner timestamp token info. Transport header state lives in a separate header object made for
 * each instance, which setTrnsHeader updates rather than replaces.
 */
package th.co.solvero.security.pki.x.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.P7.P7ContentInfo;
import th.co.solvero.security.pki.P7.P7SignedData;
import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKIStatusInfo;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.utils.Base64InputStream;
import th.co.solvero.security.utils.Base64OutputStream;

public class TimestampResponseInfo implements ASN1Value, PKIDataPackage
{
    /**
     * Compared against the content type in getTokenInfo to recognise embedded timestamp token
     * info.
     */
    public final static OBJECT_IDENTIFIER TIMESTAMP_TOKEN_INFO = new OBJECT_IDENTIFIER(OIDs.PKCS9_TimestampTokenInfo);
    public final static INTEGER VERSION = new INTEGER(1);

    private PKIStatusInfo statusInfo;
    private P7ContentInfo contentInfo;
    /**
     * Created for each instance so setTrnsHeader has an object to update even if setHeader is
     * never called.
     */
    private PKITrnsHeader header = new TSRTrnsHeader();

    /**
     * Used by Template.decode; contentInfo is null when the optional element was absent from the
     * input.
     */
    private TimestampResponseInfo(PKIStatusInfo statusInfo, P7ContentInfo contentInfo) throws InvalidBERException
    {
        this.statusInfo = statusInfo;
        this.contentInfo = contentInfo;
    }

    public TimestampResponseInfo()
    {

    }

    public PKIStatusInfo getStatusInfo()
    {
        return statusInfo;
    }

    /**
     * This accessor and the two after it dereference statusInfo, so a status must have been
     * decoded or set first.
     */
    public boolean getStatus()
    {
        return statusInfo.getHealtyStatus();
    }

    public String getReason()
    {
        return statusInfo.getFailReason();
    }

    /**
     * Appends the fail reason on a new CRLF-separated line when one exists; for example, message
     * "rejected" with reason "badAlg" gives "rejected\r\nbadAlg".
     */
    public String getStatusMessage()
    {
        String mess = statusInfo.getStatusMessage();
        if (getReason() != null)
        {
            mess += "\r\n" + getReason();
        }
        return mess;
    }

    public P7ContentInfo getContentInfo()
    {
        return contentInfo;
    }

    /**
     * The cast only succeeds when the interpreted content is signed data; any other content type
     * fails the cast.
     */
    public P7SignedData getSignedData() throws ASN1Exception
    {
        try
        {
            return (P7SignedData) contentInfo.getInterpretedContent();
        }
        catch (InvalidBERException e)
        {
            throw new ASN1Exception(e);
        }
    }

    /**
     * Returns null when there is no content info, or when the content type is not the timestamp
     * token info OID after unwrapping signed data once. BER errors during decoding are rethrown as
     * ASN1Exception.
     */
    public TimestampTokenInfo getTokenInfo() throws IOException, ASN1Exception
    {
        P7ContentInfo ci = contentInfo;
        if (ci == null)
        {
            return null;
        }
        if (ci.getContentType().equals(P7ContentInfo.SIGNED_DATA))
        {
            // Switches to the content info encapsulated in the signed data, so the OID check below
            // sees the inner type.
            ci = getSignedData().getContentInfo();
        }
        if (ci.getContentType().equals(TIMESTAMP_TOKEN_INFO))
        {
            try
            {
                // Decodes the raw content octets of the inner content info with the token info
                // template.
                return (TimestampTokenInfo) TimestampTokenInfo.getTemplate().decode(
                        new ByteArrayInputStream(ci.getContent().getContents()));
            }
            catch (InvalidBERException e)
            {
                e.printStackTrace();
                throw new ASN1Exception(e);
            }
        }
        return null;
    }

    public void setContentInfo(P7ContentInfo contentInfo)
    {
        this.contentInfo = contentInfo;
    }

    public void setStatusInfo(PKIStatusInfo statusInfo)
    {
        this.statusInfo = statusInfo;
    }

    /**
     * With PEM the stream holds Base64 text, which is decoded through Base64InputStream before BER
     * parsing; any other format is parsed directly. BER errors surface as
     * TransportPackageEncodingFailException, and the header is left unchanged.
     */
    @Override
    public void decode(InputStream in, TransportEncodeFormat format) throws IOException
    {
        try
        {
            TimestampResponseInfo res;
            if (format.equals(TransportEncodeFormat.PEM))
            {
                Base64InputStream b64In = new Base64InputStream(in);
                res = (TimestampResponseInfo) getTemplate().decode(b64In);
            }
            else
            {
                res = (TimestampResponseInfo) getTemplate().decode(in);
            }
            // Both fields are overwritten, so an input without content info replaces any earlier
            // content info with null.
            setStatusInfo(res.getStatusInfo());
            setContentInfo(res.getContentInfo());
        }
        catch (InvalidBERException e)
        {
            throw new TransportPackageEncodingFailException(e);
        }
    }
    
    public void encode(OutputStream out, TransportEncodeFormat format)  throws IOException
    {
        if (format.equals(TransportEncodeFormat.PEM))
        {
            PrintStream printer = new PrintStream(out);
            // The printer is not closed, so the caller's stream stays open after encoding.
            Base64OutputStream b64Out = new Base64OutputStream(printer, 16);
            encode(b64Out);
            // Flushes so that pending Base64 output reaches out before the method returns.
            b64Out.flush();
        }
        else
        {
            encode(out);
        }
    }

    @Override
    public PKITrnsHeader getHeader()
    {
        return header;
    }

    @Override
    public void setHeader(PKITrnsHeader header)
    {
        this.header = header;
    }

    /**
     * Updates the held header object, so it depends on header not having been set to null through
     * setHeader.
     */
    @Override
    public void setTrnsHeader(TransportHeader header)
    {
        this.header.setTrnsHeader(header);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {
        encode(TAG, ostream);
    }

    /**
     * Writes statusInfo first and contentInfo only when non-null, which matches the template's
     * order of a required element followed by an optional one.
     */
    @Override
    public void encode(Tag implicit, OutputStream ostream) throws IOException
    {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(statusInfo);
        if (contentInfo != null)
        {
            seq.addElement(contentInfo);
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
        /**
         * Element order must match encode: index 0 is the status info and index 1 the optional
         * content info.
         */
        private SEQUENCE.Template seqt = new SEQUENCE.Template();

        public Template()
        {
            seqt.addElement(PKIStatusInfo.getTemplate());
            seqt.addOptionalElement(P7ContentInfo.getTemplate());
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
            SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
            P7ContentInfo cinfo = null;
            // Index 1 is null when the optional content info was absent.
            if (seq.elementAt(1) != null)
            {
                cinfo = (P7ContentInfo) seq.elementAt(1);
            }
            return new TimestampResponseInfo((PKIStatusInfo) seq.elementAt(0), cinfo);
        }

    }

}
