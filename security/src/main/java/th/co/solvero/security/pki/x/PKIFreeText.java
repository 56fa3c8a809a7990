/*
 * Holds free text as a SEQUENCE of UTF8String values, which can be built from one string or
 * decoded from BER. The Template decodes a SEQUENCE OF UTF8String and rejects an empty one, so a
 * decoded value always has at least one element. Elements are read by index, and getData joins
 * their text with a comma and a space.
 */
package th.co.solvero.security.pki.x;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

public class PKIFreeText implements ASN1Value {
	
	/**
	 * Contains UTF8String elements only; at() relies on this when it casts.
	 */
	private SEQUENCE ts;
	
	/**
	 * Leaves ts null, so any method that reads ts would throw NullPointerException on an instance
	 * made this way.
	 */
	private PKIFreeText() { }
	
	/**
	 * Builds a one-element sequence from text; the UTF8String constructor may throw
	 * CharConversionException.
	 */
	public PKIFreeText(String text) 
		throws CharConversionException
	{
		this.ts = new SEQUENCE();
		ts.addElement(new UTF8String(text));
	}
	
	PKIFreeText(SEQUENCE seq)
	{
		this.ts = seq;
	}
	
	public UTF8String at(int idx)
	{
		return (UTF8String)ts.elementAt(idx);
	}
	
	public int size()
	{
		return ts.size();
	}
	
	/**
	 * Example: elements "a" and "b" give "a, b"; a single element gives its text alone.
	 */
	public String getData()
	{
		StringWriter str = new StringWriter();
		for (int i = 0;i<this.size();i++)
		{
			if (i>0)
				str.write(", ");
			str.write(this.at(i).toString());
		}
		return str.toString();
	}
	
    public static final Tag TAG  = SEQUENCE.TAG;
    public Tag getTag()
    {
        return TAG;
    }

    public void encode(OutputStream ostream)
        throws IOException
    {
        ts.encode(TAG, ostream);
    }

    public void encode( Tag implicit, OutputStream ostream)
        throws IOException
    {
        ts.encode(implicit, ostream);
    }
    
    public static class Template implements ASN1Template
    {
        public boolean tagMatch(Tag tag)
        {
            return PKIFreeText.TAG.equals(tag);
        }

        public ASN1Value decode(InputStream istream)
            		throws IOException,InvalidBERException
        {
            return decode(PKIFreeText .TAG, istream);
        }

        /**
         * The caller's tag is applied to the outer SEQUENCE, and every element is decoded as a
         * UTF8String.
         */
        public ASN1Value decode(Tag implicit, InputStream istream) throws IOException, InvalidBERException {
            SEQUENCE.OF_Template seqq = new SEQUENCE.OF_Template( org.mozilla.jss.asn1.UTF8String.getTemplate());
            SEQUENCE seq = (SEQUENCE) seqq.decode(implicit, istream);

            // An empty sequence is rejected here, so decoding never produces an empty PKIFreeText.
            if( seq.size() < 1 ) 
            	{
                throw new InvalidBERException("FreeText with zero elements, an FreeText must have at least one element");
            		}
            
            return new PKIFreeText(seq);
        }
    }

}
