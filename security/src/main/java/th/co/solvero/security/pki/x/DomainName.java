/*
 * Represents a domain name that is either a PrintableString or a NumericString, and encodes and
 * decodes it through a two-way CHOICE. Values come either from the two public typed constructors
 * or from the Template, which decodes the CHOICE and stores the matched alternative. Encoding and
 * tag lookup both go to the held string. getData reads the string back as text.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.util.Assert;

import th.co.solvero.security.pki.Certification.Extension.NumericString;

public class DomainName implements ASN1Value 
{
    private ASN1Value dn;

    public DomainName( NumericString numeric)
    {
      dn = numeric;
    }
    
    public DomainName(PrintableString string )
    {
      dn = string;
     }

    /**
     * Used by the Template; any ASN1Value is accepted here, but getData only handles the two
     * string types.
     */
    protected DomainName( ASN1Value generalName) 
    	throws InvalidBERException
    {
        dn = generalName;
    }

    public ASN1Value getValue() { return dn; }
    
    public String getData()
        throws InvalidBERException
    {
    	// Anything that is not a PrintableString is cast to NumericString, so a value of some
    	// other type throws ClassCastException.
    	if (dn instanceof PrintableString)
    		return ((PrintableString)dn).toString();
    	return ((NumericString)dn).getData();
    }

    public void encode( OutputStream ostream ) throws IOException
    {
        encode(getTag(), ostream);
    }

    public void encode(Tag implicit, OutputStream ostream)
        throws IOException
    {
        // The given tag is passed straight to the held string, so it replaces the string's own
        // universal tag.
        dn.encode(implicit, ostream);
    }

    public Tag getTag() 
    {
        return dn.getTag();
    }

    private static final Template TEMPLATE = new Template();
    public static Template getTemplate()
    {
        return TEMPLATE;
    }

    public static class Template implements ASN1Template
    {
            private CHOICE.Template cTP = CHOICE.getTemplate();

            public Template() 
            {
                cTP.addElement(new PrintableString.Template());     
                cTP.addElement(new NumericString.Template());     
            }

            public boolean tagMatch(Tag tag) 
            {
                return cTP.tagMatch(tag);
            }

            public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException
            {
            	CHOICE choice =(CHOICE)cTP.decode(istream);
                return new DomainName((ASN1Value)choice.getValue());
            }

            /**
             * The tag must match one of the CHOICE alternatives before decoding goes ahead; the
             * stream is then read with the normal CHOICE decode.
             */
            public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException
            {
                Assert. _assert(tagMatch(implicitTag));
                return decode(istream);
            }

    }	
}
