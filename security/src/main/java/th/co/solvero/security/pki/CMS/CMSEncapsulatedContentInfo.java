/*
 * Holds the content type and the optional octets that a SignedData signs, and converts them to and
 * from a DER SEQUENCE. Encoding writes the type first and adds the [0] EXPLICIT octet string only
 * when content is set. Decoding reads the same two fields through a SEQUENCE template and turns an
 * absent [0] into null, so a detached value survives a round trip.
 */
package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * EncapsulatedContentInfo ::= SEQUENCE { eContentType ContentType, eContent [0] EXPLICIT OCTET
 * STRING OPTIONAL }. A null content is a detached signature and is left out of the encoding.
 */
public class CMSEncapsulatedContentInfo implements ASN1Value {

	private CMSContentType contentType;
	private OCTET_STRING content;

	public CMSEncapsulatedContentInfo(CMSContentType contentType,
			OCTET_STRING content) {
		this.contentType = contentType;
		this.content = content;
	}

	/**
	 * The data is carried as DATA content.
	 */
	public CMSEncapsulatedContentInfo(byte[] data) {
		// The OCTET_STRING wraps the raw data bytes, so eContent carries the data itself rather
		// than a further encoding of it.
		this(new CMSContentType(CMSContentInfo.DATA), new OCTET_STRING(data));
	}

	public CMSContentType getContentType() {
		return contentType;
	}

	/**
	 * Null when the content is detached.
	 */
	public OCTET_STRING getContent() {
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
		// The element is left out entirely rather than added empty, and that absence is what marks
		// the content as detached in the output.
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
			seqt.addElement(CMSContentType.getTemplate());
			seqt.addOptionalElement(new EXPLICIT.Template(new Tag(0),
					OCTET_STRING.getTemplate()));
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

			// Element 1 is the optional [0] field, which the SEQUENCE template gives as null when
			// it is absent; its inner value is the OCTET_STRING that the EXPLICIT template was
			// built with.
			EXPLICIT content = (EXPLICIT) seq.elementAt(1);
			return new CMSEncapsulatedContentInfo(
					(CMSContentType) seq.elementAt(0),
					content == null ? null : (OCTET_STRING) content.getContent());
		}
	}
}
