/*
 * Holds the content type, the content-encryption algorithm and the cipher text of an enveloped
 * message, and converts them to and from DER. The cipher text is stored as an OCTET_STRING and
 * written under an implicit [0] tag only when it is present. getCipherText unwraps it again, and
 * getAlgorithmParameters reads the algorithm's parameters through CMSUtils. Decoding goes through
 * a SEQUENCE template whose third element is optional, so the constructor receives null cipher
 * text when that field is missing.
 */
package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType ContentType, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }. Null cipher text
 * leaves the [0] field out.
 */
public class CMSEncryptedContentInfo implements ASN1Value {

	/**
	 * Shared by encode and the Template, so the implicit tag that is written and the one expected
	 * on decode stay the same.
	 */
	private static final Tag CONTENT_TAG = new Tag(0);

	private OBJECT_IDENTIFIER contentType;
	private AlgorithmIdentifier contentEncryptionAlgorithm;
	private OCTET_STRING encryptedContent;

	public CMSEncryptedContentInfo(OBJECT_IDENTIFIER contentType,
			AlgorithmIdentifier contentEncryptionAlgorithm, byte[] cipherText) {
		this.contentType = contentType;
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
		if (cipherText != null)
			this.encryptedContent = new OCTET_STRING(cipherText);
	}

	public OBJECT_IDENTIFIER getContentType() {
		return contentType;
	}

	public AlgorithmIdentifier getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}

	/**
	 * The DER encoding of the algorithm parameters (for example the IV), or null when there are
	 * none.
	 */
	public byte[] getAlgorithmParameters() {
		return CMSUtils.getAlgorithmParamerters(contentEncryptionAlgorithm);
	}

	/**
	 * Null when the encrypted content is absent.
	 */
	public byte[] getCipherText() {
		if (encryptedContent == null)
			return null;
		return encryptedContent.toByteArray();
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
		sequence.addElement(contentEncryptionAlgorithm);
		// The tag given to addElement is implicit: it replaces the OCTET STRING tag, so the field
		// reads as [0] with the octets directly inside.
		if (encryptedContent != null)
			sequence.addElement(CONTENT_TAG, encryptedContent);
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
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addOptionalElement(CONTENT_TAG, OCTET_STRING.getTemplate());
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

			// Element 2 is null when the [0] field is absent. A present value is turned back into
			// bytes because the public constructor takes a byte array and wraps it again.
			OCTET_STRING content = (OCTET_STRING) seq.elementAt(2);
			return new CMSEncryptedContentInfo((OBJECT_IDENTIFIER) seq.elementAt(0),
					(AlgorithmIdentifier) seq.elementAt(1),
					content == null ? null : content.toByteArray());
		}
	}
}
