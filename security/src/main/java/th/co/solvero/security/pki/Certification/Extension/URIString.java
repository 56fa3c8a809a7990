package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Utility class for holding URI value within CRL / Certificate extension.
 * 
 * <p>
 * <b>ASN.1 Definition: </b>
 * 
 * <pre>
 * 
 * URI ::= IA5String
 * </pre>
 */
public class URIString implements ASN1Value {

	/** Generic String */
	private IA5String value;

	/**
	 * Constructor
	 */
	protected URIString(IA5String ia5Str) throws InvalidBERException {
		// The string is kept as given with no URI syntax check; bad text only fails later in
		// getURI.
		value = ia5Str;
	}

	/**
	 * Generate human readable URI String.
	 */
	public String toString() {
		return value.toString();
	}

	/**
	 * Get URI value
	 */
	public URI getURI() throws URISyntaxException {
		// The text is parsed again on every call and throws URISyntaxException if it is not a
		// valid URI.
		return new URI(toString());
	}

	/**
	 * Get URI.toString as data.
	 */
	public String getData() throws InvalidBERException, URISyntaxException {
		// Going through URI means the text is returned only when it parses.
		return getURI().toString();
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
		// Encoding under the given tag lets an enclosing structure put a context-specific tag in
		// place of the universal IA5String tag.
		value.encode(implicit, ostream);
	}

	/**
	 * TAG value
	 */
	public static final Tag TAG = IA5String.TAG;

	/**
	 * tag getter.
	 */
	public Tag getTag() {
		return TAG;
	}

	/**
	 * Singleton instance
	 */
	private static final Template TEMPLATE = new Template();

	/**
	 * Template getter
	 * 
	 * @return The URIString Template
	 */
	public static Template getTemplate() {
		return TEMPLATE;
	}

	/**
	 * ASN sequence template
	 */
	public static class Template implements ASN1Template {
		/** Sequence template : Encode or Decode */
		private SEQUENCE.Template seqt;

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
			// The implicit tag is passed through, although tagMatch accepts only the universal
			// IA5String tag.
			IA5String ia5Str = (IA5String) IA5String.getTemplate().decode(
					implicit, istream);
			return new URIString(ia5Str);
		}
	}
}
