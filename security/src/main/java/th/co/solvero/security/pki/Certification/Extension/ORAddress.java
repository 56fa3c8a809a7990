/*
 * Represents an ORAddress: required built-in standard attributes plus optional domain-defined and
 * extension attributes, encoded as an ASN.1 SEQUENCE. Template decodes the mandatory first element
 * and the two optional ones in that order, then passes all three to the package-private
 * constructor. getData renders each part that is not null on its own CRLF-ended line, and encode
 * rebuilds the three-element sequence. GeneralName uses this type for its [3] alternative.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * 
 * ORAddress ::= SEQUENCE {
 * built-in-standard-attributes			BuiltInStandardAttributes,
 * built-in-domain-defined-attributes	BuiltInDomainDefinedAttributes OPTIONAL,
 * extension-attributes					ExtensionAttributes OPTIONAL}
 */
public class ORAddress implements ASN1Value {

    private BuiltInStandardAttributes bisas;
    private BuiltInDomainDefinedAttributes bidas;
    private ExtensionAttributes eas;

    private ORAddress() {
    }

    ORAddress(BuiltInStandardAttributes bisas,
	    BuiltInDomainDefinedAttributes bidas, ExtensionAttributes eas) {

	this.bisas = bisas;
	this.bidas = bidas;
	this.eas = eas;
    }

    public String getData() throws InvalidBERException {

	// Example: with only standard attributes whose text is "X", the result is
	// "BuiltInStandardAttributes:X\r\n"; each optional part that is not null adds its own labelled
	// line.
	return "BuiltInStandardAttributes:"
		+ bisas.getData()
		+ "\r\n"
		+ (bidas == null ? "" : "BuiltInDomainDefinedAttributes:"
			+ bidas.getData() + "\r\n")
		+ (eas == null ? "" : "ExtensionAttributes:" + eas.getData()
			+ "\r\n");

    }

    public static final Tag TAG = SEQUENCE.TAG;
    public Tag getTag() {
        return TAG;
    }    

    public void encode(OutputStream ostream) throws IOException {

	encode(TAG, ostream);
    }

    public void encode(Tag implicit, OutputStream ostream) throws IOException {
	// Elements are added in the order the Template expects: standard attributes, then
	// domain-defined attributes, then extension attributes.
	SEQUENCE seq = new SEQUENCE();
	seq.addElement(bisas);
	seq.addElement(bidas);
	seq.addElement(eas);
	seq.encode(implicit, ostream);
    }

    public static class Template implements ASN1Template {

	private SEQUENCE.Template sequenceTemplate = new SEQUENCE.Template();

	public Template() {
	    sequenceTemplate.addElement(BuiltInStandardAttributes.getTemplate());
	    // Both later parts are optional, so a sequence that carries only standard attributes still
	    // decodes.
	    sequenceTemplate.addOptionalElement(new BuiltInDomainDefinedAttributes.Template());
	    sequenceTemplate.addOptionalElement(new ExtensionAttributes.Template());
	}

	public boolean tagMatch(Tag tag) {
	    return ORAddress.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws IOException,
		InvalidBERException {
	    return decode(ORAddress.TAG, istream);
	}

	public ASN1Value decode(Tag implicit, InputStream istream)
		throws IOException, InvalidBERException {
	    SEQUENCE seq = (SEQUENCE) sequenceTemplate.decode(implicit,
		    istream);

	    // Rejects an empty sequence, in which the mandatory standard attributes would be missing.
	    if (seq.size() < 1) {
		throw new InvalidBERException(
			"ORAddress with zero elements, "
				+ "an ORAddress must have at least one element");
	    }

	    // The casts follow the template's element order.
	    return new ORAddress((BuiltInStandardAttributes) seq.elementAt(0),
		    (BuiltInDomainDefinedAttributes) seq.elementAt(1),
		    (ExtensionAttributes) seq.elementAt(2));
	}

    }
}
