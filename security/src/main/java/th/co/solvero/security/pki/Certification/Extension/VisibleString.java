package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

/**
 * Utility class for holding a VisibleString value (printable ASCII) within a policy notice.
 * JSS has no VisibleString, so the characters are carried as the octets of an OCTET STRING under
 * the VisibleString tag.
 * 
 * <p>
 * <b>ASN.1 Definition: </b>
 * 
 * <pre>
 * 
 * VisibleString ::= [UNIVERSAL 26] IMPLICIT OCTET STRING
 * </pre>
 */
public class VisibleString implements ASN1Value {

	/** The characters, one octet each */
	private OCTET_STRING value;

	/**
	 * Constructor, used by decoding.
	 */
	private VisibleString(OCTET_STRING octStr) {
		// Only the template creates instances, so value always comes from a decoded OCTET STRING.
		value = octStr;
	}

	/**
	 * Generate human readable String.
	 */
	public String toString() {
		// The octets are turned into text with the platform default charset.
		return new String(value.toByteArray());
	}

	// --------------- ASN.1 Encoding --------------------- //
	/**
	 * ASN.1 Encoding
	 */
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/**
	 * ASN.1 Encoding
	 */
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		// The octets are written under the given tag, so encode(OutputStream) emits tag 26 instead
		// of the OCTET STRING tag.
		value.encode(implicit, ostream);
	}

	/**
	 * TAG value
	 */
	public static final Tag TAG = new Tag(Tag.UNIVERSAL, 26);

	/**
	 * tag getter.
	 */
	public Tag getTag() {
		return TAG;
	}

	/**
	 * ASN.1 template
	 */
	public static class Template implements ASN1Template {

		/**
		 * Creates the new Template
		 */
		public Template() {
		}

		public boolean tagMatch(Tag t) {
			return TAG.equals(t);
		}

		/**
		 * Decode from input stream of the ASN.1 encoding.
		 */
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		/**
		 * Decode from input stream of the ASN.1 encoding with an implicit tag.
		 */
		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			OCTET_STRING octStr = (OCTET_STRING) OCTET_STRING.getTemplate().decode(
					implicit, istream);
			// The octets are not checked against the VisibleString character range.
			return new VisibleString(octStr);
		}
	}
}
