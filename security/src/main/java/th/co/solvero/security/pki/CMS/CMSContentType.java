/*
 * Wraps one OBJECT_IDENTIFIER so that a content type can sit in a SEQUENCE as its own ASN1Value
 * and be read back by its Template. Encoding hands the tag straight to the OID, so an implicit tag
 * replaces the universal OID tag. Decoding reads the OID under the given tag and wraps it again.
 */
package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;

/**
 * ContentType ::= OBJECT IDENTIFIER, encoded as the wrapped OID.
 */
public class CMSContentType implements ASN1Value {

	private OBJECT_IDENTIFIER oid;

	public CMSContentType(OBJECT_IDENTIFIER oid) {
		this.oid = oid;
	}

	/**
	 * oid is a dotted string such as "1.2.840.113549.1.7.1".
	 */
	public CMSContentType(String oid) {
		this(new OBJECT_IDENTIFIER(oid));
	}

	public OBJECT_IDENTIFIER getObjectIdentifier() {
		return oid;
	}

	private static final Tag TAG = OBJECT_IDENTIFIER.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	/**
	 * The tag passes through unchanged, so a caller's implicit tag takes the place of
	 * OBJECT_IDENTIFIER.TAG in the output.
	 */
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		oid.encode(tag, ostream);
	}

	public static Template getTemplate() {
		return templateInstance;
	}

	private static Template templateInstance = new Template();

	public static class Template implements ASN1Template {

		/**
		 * Only the universal OID tag matches here; decode(Tag, InputStream) is the way to read the
		 * value under another tag.
		 */
		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			return new CMSContentType((OBJECT_IDENTIFIER) OBJECT_IDENTIFIER
					.getTemplate().decode(implicitTag, istream));
		}
	}
}
