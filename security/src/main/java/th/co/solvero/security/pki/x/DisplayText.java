/*
 * Holds one of three text string types as a CHOICE value and lets it be decoded, encoded and read
 * as a Java string. The Template tries VisibleString, BMPString and UTF8String in that order and
 * keeps whichever one matched. Encoding and the tag both come straight from the held string.
 * getData converts the held string to text.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

import th.co.solvero.security.pki.Certification.Extension.VisibleString;

public class DisplayText implements ASN1Value 
{
    /**
     * The alternative chosen by the CHOICE decode: a VisibleString, BMPString or UTF8String.
     */
    private ASN1Value gn;

    protected DisplayText(ASN1Value generalName) 
    	throws InvalidBERException
    {
        this.gn = generalName;
    }

    public ASN1Value getValue() { return gn; }
    
    /**
     * Returns an empty string when the held value is none of the three string types checked below.
     */
    public String getData()
        throws InvalidBERException
    {
        String data = "";
        if (gn instanceof VisibleString)
        	data = ((VisibleString)gn).toString();
        else if (gn instanceof BMPString)
        	data = ((BMPString)gn).toString();
        else if (gn instanceof UTF8String)
        	data = ((UTF8String)gn).toString();
        return data;
    }

    public void encode( OutputStream ostream )
        throws IOException
    {
        encode(getTag(), ostream);
    }

    public void encode(Tag implicit, OutputStream ostream)
        throws IOException
    {
        // Whatever tag is passed is handed to the held string unchanged, so a caller-supplied tag
        // replaces the string's own tag.
        gn.encode(implicit, ostream);
    }

    public Tag getTag() {
        return gn.getTag();
    }

    private static final Template TEMPLATE = new Template();
    public static Template getTemplate()
    {
        return TEMPLATE;
    }

    public static class Template implements ASN1Template {
            private CHOICE.Template cTP = CHOICE.getTemplate();
            
            public Template() 
            {
                cTP.addElement(new VisibleString.Template());
                cTP.addElement(new BMPString.Template());
                cTP.addElement(new UTF8String.Template());                
            }

            public boolean tagMatch(Tag tag) {
                return cTP.tagMatch(tag);
            }

            public ASN1Value decode(InputStream istream)
                throws IOException, InvalidBERException
            {
		CHOICE choice =(CHOICE)cTP.decode(istream);
                return new DisplayText(choice.getValue());
            }

            /**
             * Ignores implicitTag, so a context-tagged DisplayText is decoded as if it carried its
             * universal string tag.
             */
            public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
                return decode(istream);
            
            }

        }
}
