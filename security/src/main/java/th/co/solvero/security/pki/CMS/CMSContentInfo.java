package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.OIDs;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY DEFINED BY
 * contentType OPTIONAL }. DATA content is always held as an OCTET_STRING, so getByteContent gives
 * the data octets themselves; any other decoded content is held as ANY until it is interpreted.
 */
public class CMSContentInfo implements ASN1Value {

	public static OBJECT_IDENTIFIER DATA = new OBJECT_IDENTIFIER(OIDs.PKCS7Data);
	public static OBJECT_IDENTIFIER SIGNED_DATA = new OBJECT_IDENTIFIER(
			OIDs.PKCS7signedData);
	public static OBJECT_IDENTIFIER ENVELOPED_DATA = new OBJECT_IDENTIFIER(
			OIDs.PKCS7envelopedData);
	public static OBJECT_IDENTIFIER SIGNED_AND_ENVELOPED_DATA = new OBJECT_IDENTIFIER(
			OIDs.PKCS7signedAndEnvelopedData);
	public static OBJECT_IDENTIFIER DIGESTED_DATA = new OBJECT_IDENTIFIER(
			OIDs.PKCS7digestedData);
	public static OBJECT_IDENTIFIER ENCRYPTED_DATA = new OBJECT_IDENTIFIER(
			OIDs.PKCS7encryptedData);

	private OBJECT_IDENTIFIER contentType;
	/**
	 * Holds an OCTET_STRING for DATA, an ANY still to be decoded, or a typed value given to the
	 * constructor.
	 */
	protected ASN1Value content;

	/**
	 * content may be null, which leaves the [0] field out of the encoding.
	 */
	public CMSContentInfo(OBJECT_IDENTIFIER contentType, ASN1Value content) {
		this.contentType = contentType;
		this.content = content;
	}

	/**
	 * For DATA the bytes are the data itself and are wrapped in an OCTET_STRING. For any other
	 * type they must be the BER encoding of the content, or InvalidBERException is thrown.
	 */
	public CMSContentInfo(OBJECT_IDENTIFIER contentType, byte[] content)
			throws InvalidBERException {
		// The cast gives both branches the type ASN1Value; ANY parses the bytes here, which is
		// where InvalidBERException comes from.
		this(contentType, DATA.equals(contentType) ? (ASN1Value) new OCTET_STRING(
				content) : new ANY(content));
	}

	/**
	 * The content object is shared with the source, not copied.
	 */
	protected CMSContentInfo(CMSContentInfo contentInfo) {
		this(contentInfo.contentType, contentInfo.content);
	}

	public OBJECT_IDENTIFIER getContentType() {
		return contentType;
	}

	/**
	 * The data octets for DATA, otherwise the DER encoding of the content. Null when there is no
	 * content.
	 */
	public byte[] getByteContent() {
		if (content == null)
			return null;
		if (content instanceof OCTET_STRING)
			return ((OCTET_STRING) content).toByteArray();
		// Non-DATA content comes back as its full encoding, with tag and length, not just its
		// value octets.
		return ASN1Util.encode(content);
	}

	/**
	 * The content as ANY, or null when there is none.
	 */
	public ANY getContent() {
		if (content == null || content instanceof ANY)
			return (ANY) content;
		// Typed content is re-encoded on each call, and the ANY keeps the content's own tag.
		return new ANY(content.getTag(), ASN1Util.encode(content));
	}

	/**
	 * SIGNED_DATA decodes to CMSSignedData and ENVELOPED_DATA to CMSEnvelopedData; DATA gives the
	 * OCTET_STRING. Other types, and content that was built already typed, are returned as held.
	 */
	public ASN1Value getInterpretedContent() throws InvalidBERException {
		// Only content still held as ANY is decoded, and a new object is built on every call, so
		// changes to it are not kept here.
		if (content instanceof ANY) {
			if (contentType.equals(SIGNED_DATA))
				return ((ANY) content).decodeWith(new CMSSignedData.Template());
			if (contentType.equals(ENVELOPED_DATA))
				return ((ANY) content).decodeWith(new CMSEnvelopedData.Template());
		}
		return content;
	}

	private static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	public void encode(Tag tag, OutputStream ostream) throws IOException {
		SEQUENCE sequence = new SEQUENCE();
		sequence.addElement(contentType);
		if (content != null)
			sequence.addElement(new EXPLICIT(new Tag(0), content));
		sequence.encode(tag, ostream);
	}

	public static Template getTemplate() {
		return templateInstance;
	}

	private static Template templateInstance = new Template();

	public static class Template implements ASN1Template {
		private SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
			// Content is read as ANY so that any content type decodes; it is interpreted only on
			// demand.
			seqt.addOptionalElement(new EXPLICIT.Template(new Tag(0), ANY
					.getTemplate()));
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);

			OBJECT_IDENTIFIER contentType = (OBJECT_IDENTIFIER) seq.elementAt(0);
			// Null when the optional [0] field is absent.
			EXPLICIT explicit = (EXPLICIT) seq.elementAt(1);
			ASN1Value content = null;
			if (explicit != null) {
				content = explicit.getContent();
				// DATA is turned into its OCTET_STRING here, so getByteContent needs no decoding.
				if (DATA.equals(contentType))
					content = ((ANY) content).decodeWith(OCTET_STRING.getTemplate());
			}
			return new CMSContentInfo(contentType, content);
		}
	}
}
