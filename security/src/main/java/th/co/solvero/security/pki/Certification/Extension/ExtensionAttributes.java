/*
 * Holds a non-empty collection of ExtensionAttribute values and reads and writes it as an ASN.1
 * SET OF. Decoding through Template yields a SET whose elements ExtensionAttribute.Template
 * produced. The public constructor starts with one element, add appends more, and removeAt refuses
 * to drop the last one. getData renders every element with ExtensionAttribute.getData, and
 * ORAddress uses it for its optional extension-attributes part.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.TooFewElementsException;

/**
 * ExtensionAttributes
 */
public class ExtensionAttributes implements ASN1Value {

    private SET ous;

    private ExtensionAttributes() {
    }

    public ExtensionAttributes(ExtensionAttribute n) {
	ous = new SEQUENCE();
	ous.addElement(n);
    }

    ExtensionAttributes(SET set) {
	ous = set;
    }

    public void add(ExtensionAttribute n) {
	ous.addElement(n);
    }

    /**
     * The cast holds for elements added here or decoded by Template, since both supply
     * ExtensionAttribute values.
     */
    public ExtensionAttribute at(int idx) {
	return (ExtensionAttribute) ous.elementAt(idx);
    }

    /**
     * Joins the elements' data with ", ", so two elements "a=1" and "b=2" give "a=1, b=2".
     */
    public String getData() throws InvalidBERException {
	StringWriter str = new StringWriter();
	for (int i = 0; i < size(); i++) {
	    str.write((i > 0 ? ", " : "") + at(i).getData());
	}
	return str.toString();
    }

    public void removeAt(int idx) throws TooFewElementsException {
	// The size is checked before removing: with one element left the call throws, which keeps the
	// at-least-one rule that decode also enforces.
	if (ous.size() <= 1)
	    throw new TooFewElementsException();
	ous.removeElementAt(idx);
    }

    public int size() {
	return ous.size();
    }

    public static final Tag TAG = SET.TAG;
    public Tag getTag() {
	return TAG;
    }    

    public void encode(OutputStream ostream) throws IOException {
	// Writes under the SET tag by default; the overload below lets a caller supply an implicit tag
	// instead.
	ous.encode(TAG, ostream);
    }

    public void encode(Tag implicit, OutputStream ostream) throws IOException {
	ous.encode(implicit, ostream);
    }

    public static class Template implements ASN1Template {

	@Override
	public boolean tagMatch(Tag tag) {
	    return TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws IOException,
	InvalidBERException {
	    return decode(TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag implicit, InputStream istream)
		throws IOException, InvalidBERException {
	    // A SET OF template is built on each call, and its element template decodes every member
	    // as an ExtensionAttribute.
	    SET.OF_Template setTemplate = new SET.OF_Template(
		    new ExtensionAttribute.Template());

	    SET set = (SET) setTemplate.decode(implicit, istream);
	    // An empty SET is rejected here, so instances decoded through this method hold at least
	    // one element.
	    if (set.size() < 1) {
		throw new InvalidBERException(
			"BuiltInDomainDefinedAttributes with zero elements, an BuiltInDomainDefinedAttributes must have at least one element");
	    }
	    return new ExtensionAttributes(set);
	}
	
    }

}
