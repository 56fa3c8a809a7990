/*
 * Represents one type/value pair, carried as an ASN.1 SEQUENCE of a PrintableString followed by an
 * ANY, and converts it to and from BER bytes or a "type=value" string. The nested Template decodes
 * a SEQUENCE that has those two element templates in that order, then builds the object from
 * element 0 and element 1. encode rebuilds the same two-element SEQUENCE on each call. The
 * constructor is protected, so instances come from decoding, from subclasses or from this package.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * ExtensionAttribute
 */
public class ExtensionAttribute implements ASN1Value {

	private PrintableString type;
	private ANY value;

	protected ExtensionAttribute(PrintableString type, ANY value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type.toString();
	}
	
	public String getValue() throws InvalidBERException {
		
		// Uses only the ANY's contents octets, without its tag and length, and turns them into
		// text with the platform default charset.
		return new String(value.getContents());
	}
	
	public String getData() throws InvalidBERException {
	    // Example: type "x" with contents "1" gives "x=1"; ExtensionAttributes.getData joins these
	    // results with commas.
	    return getType()+ "=" + getValue();
	}
	

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicit, OutputStream ostream) throws IOException {

		// A fresh SEQUENCE is built on each call, with type before value, which is the order the
		// Template reads back.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(type);
		seq.addElement(value);
		seq.encode(implicit, ostream);

	}

	public static final Tag TAG = SEQUENCE.TAG;
	public Tag getTag() {
		return TAG;
	}    
	private static final Template TEMPLATE = new Template();
	
	public static Template getTemplate() {
		return TEMPLATE;
	}



	public static class Template implements ASN1Template {

		private SEQUENCE.Template sequenceTemplate = new SEQUENCE.Template();

		public Template() {
			// The order of these elements fixes the casts in decode: index 0 is the
			// PrintableString and index 1 is the ANY.
			sequenceTemplate.addElement(PrintableString.getTemplate());
			sequenceTemplate.addElement(ANY.getTemplate());
		}

		public boolean tagMatch(Tag t) {
			return TAG.equals(t);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		@Override
		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) sequenceTemplate.decode(implicit,
					istream);
			return new ExtensionAttribute(
					(PrintableString) seq.elementAt(0),
					(ANY) seq.elementAt(1));
		}

	}

}
