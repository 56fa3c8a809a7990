/*
 * Holds a SEQUENCE OF BuiltInDomainDefinedAttribute elements that is kept non-empty. The public
 * constructor starts it with one element, decoding rejects an empty sequence, and removeAt refuses
 * to drop the last element. getData joins the text of each element. Encoding writes the held
 * SEQUENCE directly, under either the universal tag or an implicit tag from a parent.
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
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.TooFewElementsException;

/**
 * BuiltInDomainDefinedAttributes Class
 * 
 * <pre>
 * BuiltInDomainDefinedAttributes ::= SEQUENCE SIZE 
 *  (1..ub-domain-defined-attributes) 
 *  OF BuiltInDomainDefinedAttribute
 * </pre>
 * 
 */
public class BuiltInDomainDefinedAttributes implements ASN1Value {

    /**
     * Each element must be a BuiltInDomainDefinedAttribute, because at() casts on every read and
     * getData calls at() for each index.
     */
    private SEQUENCE ous;

    // Prohibit construction without arguments
    private BuiltInDomainDefinedAttributes() {
    }

    public BuiltInDomainDefinedAttributes(BuiltInDomainDefinedAttribute n) {
        ous = new SEQUENCE();
        ous.addElement(n);
    }

    /**
     * Used by Template after the size check. The decoded SEQUENCE is kept by reference, so later
     * add or removeAt calls change that same object.
     */
    BuiltInDomainDefinedAttributes(SEQUENCE seq) {
        ous = seq;
    }

    public void add(BuiltInDomainDefinedAttribute n) {
    	ous.addElement(n);
    }

    public BuiltInDomainDefinedAttribute at(int idx) {
        return (BuiltInDomainDefinedAttribute)ous.elementAt(idx);
    }
    
    /**
     * Joins the elements' data with ", ". For example, three elements give "a=1, b=2, c=3".
     */
    public String getData() throws InvalidBERException {
    	StringWriter str = new StringWriter();
        for (int i=0; i < this.size(); i++) {
        	str.write((i>0?", ":"")
        		+this.at(i).getData());
        }
        return str.toString();
    }

    public void removeAt(int idx)
            throws TooFewElementsException {
        // The size is checked before idx, so with one element any idx throws
        // TooFewElementsException. With two or more elements, an idx outside 0..size()-1 fails
        // inside SEQUENCE instead.
        if (ous.size() <= 1)
            throw new TooFewElementsException();
        ous.removeElementAt(idx);
    }

    public int size() {
        return ous.size();
    }

    //////////////////////////////////////////////////////////////
    // ASN.1 methods
    //////////////////////////////////////////////////////////////

    public static final Tag TAG = SEQUENCE.TAG;

    /**
     * Retrieves the tag of this <tt>ASN1Value</tt>.
     * 
     * @return The tag.
     */
    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException {
    	// The default form uses the universal SEQUENCE tag; the overload below lets an enclosing
    	// structure substitute an implicit tag.
    	ous.encode(TAG, ostream);
    }

    public void encode(Tag implicit, OutputStream ostream) throws IOException {
    	ous.encode(implicit, ostream);
    }

    public static class Template implements ASN1Template {
        public boolean tagMatch(Tag tag) {
            return BuiltInDomainDefinedAttributes.TAG.equals(tag);
        }

        public ASN1Value decode(InputStream istream) throws IOException,
                InvalidBERException {
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicit, InputStream istream)
                throws IOException, InvalidBERException {
            SEQUENCE seq;
            // A new OF_Template is built on each decode, and each element is decoded by
            // BuiltInDomainDefinedAttribute.Template.
            SEQUENCE.OF_Template seqq = new SEQUENCE.OF_Template(
            		new BuiltInDomainDefinedAttribute.Template());
            seq = (SEQUENCE) seqq.decode(implicit, istream);

            // Only the lower bound of SIZE (1..ub-domain-defined-attributes) is enforced here.
            if (seq.size() < 1) {
                throw new InvalidBERException("BuiltInDomainDefinedAttributes" +
                        " with zero elements, an BuiltInDomainDefinedAttributes" +
                        " must have at least one element");
            }

            return new BuiltInDomainDefinedAttributes(seq);
        }
    }
}
