/*
 * Wraps an X.509 Name as the directoryName choice of a general name, so it can be decoded from and
 * written back to BER/DER. The nested Template decodes through a one-element CHOICE holding ANY,
 * then re-parses the captured contents as a Name. Encoding writes the Name itself when the
 * requested tag is its own tag, and otherwise wraps it in an explicit tag. getData renders the
 * Name as RFC 1485 text and expects the held value to be a Name.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

public class DirectoryName implements ASN1Value 
{
    /**
     * Holds a Name when built by the public constructor or by the Template, but the protected
     * constructor accepts any ASN1Value.
     */
    private ASN1Value name;

    public DirectoryName( Name name ) 
    {
        this.name = name;
    }

    protected DirectoryName( ASN1Value name )
    	throws InvalidBERException
    {
        this.name = name;
    }

    public ASN1Value getValue() { return name; }
    /**
     * The cast fails with ClassCastException if the protected constructor stored a value that is
     * not a Name.
     */
    public String getData() throws InvalidBERException 
    { 
      return ((Name)name).getRFC1485();
    }
    
    public void encode( OutputStream ostream )
        throws IOException
    {
        encode(getTag(), ostream);
    }

    public void encode(Tag implicit, OutputStream ostream)
        throws IOException
    {
        // Name is a CHOICE, so a context tag such as directoryName [4] is written around it,
        // not in place of its own tag.
        if (implicit.equals(name.getTag())) name.encode(ostream);
        else new EXPLICIT(implicit, name).encode(ostream);
    }

    public Tag getTag() 
    {
        return name.getTag();
    }

    private static final Template TEMPLATE = new Template();
    public static Template getTemplate()
    {
        return TEMPLATE;
    }

    public static class Template implements ASN1Template 
        {
            /**
             * This CHOICE has a single ANY alternative, so the tag test and the decode are both
             * driven by ANY rather than by Name's own tag.
             */
            private CHOICE.Template cTP = CHOICE.getTemplate();

            public Template() 
            {
                cTP.addElement(ANY.getTemplate());
            }

            public boolean tagMatch(Tag tag) {
                return cTP.tagMatch(tag);
            }

            public ASN1Value decode(InputStream istream)
                throws IOException, InvalidBERException
            {
        	CHOICE choice =(CHOICE)cTP.decode(istream);	
        	ANY any = (ANY)choice.getValue();
    		// The ANY contents are the bytes inside the outer tag, so they are decoded again here
    		// as a standalone Name.
    		Name xname = (Name)ASN1Util.decode(Name.getTemplate(), any.getContents());                
                return new DirectoryName( xname );
            }

            /**
             * The supplied implicit tag is ignored and decoding uses the CHOICE template
             * unchanged.
             */
            public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
                return decode(istream);
            
            }

        }
}
