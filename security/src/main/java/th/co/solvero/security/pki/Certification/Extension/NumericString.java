package th.co.solvero.security.pki.Certification.Extension;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.Tag;

/**
 * Utility class for holding a NumericString value within an O/R address. Its characters (digits
 * and space) are a subset of PrintableString, so it is kept as a PrintableString encoded under the
 * NumericString tag; the O/R address lists read their elements as PrintableString.
 * 
 * <p>
 * <b>ASN.1 Definition: </b>
 * 
 * <pre>
 * 
 * NumericString ::= [UNIVERSAL 18] IMPLICIT OCTET STRING
 * </pre>
 */
public class NumericString extends PrintableString {

	/**
	 * Constructor
	 */
	public NumericString(String str) throws CharConversionException {
		// Characters outside the PrintableString set make this throw CharConversionException.
		super(str);
	}

	/**
	 * Get the characters as text.
	 */
	public String getData() {
		return toString();
	}

	/**
	 * TAG value
	 */
	public static final Tag TAG = new Tag(Tag.UNIVERSAL, 18);

	/**
	 * tag getter.
	 */
	public Tag getTag() {
		// Returning tag 18 here makes the value report the NumericString tag instead of the
		// PrintableString one.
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
			// Only the NumericString tag matches. An implicitly tagged value is read through
			// decode(Tag, InputStream).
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
			// Each octet is read as one US-ASCII character, then passes the same PrintableString
			// check as the public constructor.
			return new NumericString(new String(octStr.toByteArray(), "US-ASCII"));
		}
	}
}
