/*
 * Carries the X.509 basic constraints value, a CA flag plus an optional path length, as a DER
 * SEQUENCE. getInstance takes the extension value bytes, strips the OCTET STRING wrapper and
 * decodes the inner SEQUENCE through the shared Template. getBytes runs the other way: it encodes
 * the SEQUENCE and wraps it in an OCTET STRING. getInstance(getBytes()) therefore returns the same
 * flag, and the same path length when it is not negative.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.ASN1Exception;

public class BasicConstraints implements ASN1Value
{
	/**
	 * A pathLenConstraint below zero means no constraint is encoded.
	 */
	protected BasicConstraints(boolean CA, int pathLenConstraint)
	{
		this.isCA = CA;
		this.pathLenConstraint = pathLenConstraint;
	}

	/**
	 * The bytes must be an OCTET STRING whose content is the SEQUENCE. Any decode or cast failure
	 * is rethrown as ASN1Exception, which carries only the cause's text.
	 */
	public static BasicConstraints getInstance(byte[] bytes)
	throws ASN1Exception
	{
		try
		{
			OCTET_STRING value= (OCTET_STRING) OCTET_STRING.getTemplate().decode( new ByteArrayInputStream(bytes) );
			return (BasicConstraints) ASN1Util.decode( getTemplate(), value.toByteArray() );
		} catch (Exception e)
		{
			throw new ASN1Exception(e.toString());
		}
	}

	/**
	 * The SEQUENCE is built in a buffer first, because the OCTET STRING needs the finished inner
	 * encoding as its content.
	 */
	public byte[] getBytes() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		encode(out);
		OCTET_STRING value = new OCTET_STRING(out.toByteArray());
		return ASN1Util.encode(value);
		
	}

	public void encode(OutputStream ostream) throws IOException
	{
		encode(TAG,ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException
	{
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(new BOOLEAN(this.isCA));
		// A negative path length is left out. Decoding turns an absent value into -1, so all
		// negative values come back as -1.
		if (this.pathLenConstraint >= 0)
		{
			seq.addElement(new INTEGER(this.pathLenConstraint));
		}
		seq.encode(implicit, ostream);
	}

	public static final Tag TAG = SEQUENCE.TAG;

	public Tag
	getTag() {
		return TAG;
	}

	public static class Template implements ASN1Template
	{
		public Template()
		{
			// Because of this default, an encoding that leaves out the BOOLEAN decodes as not a
			// CA.
			seqt.addElement( BOOLEAN.getTemplate(), new BOOLEAN(false));
			seqt.addOptionalElement(INTEGER.getTemplate());
		}
		public boolean
		tagMatch(Tag t)
		{
			return (TAG.equals(t) );
		}

		public ASN1Value
		decode(InputStream istream)
		throws IOException, InvalidBERException
		{
			return decode(TAG, istream);
		}

		public ASN1Value
		decode(Tag implicit, InputStream istream)
		throws IOException, InvalidBERException
		{
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);		
			int len=-1;
			// The optional INTEGER comes back as a null element when absent, which leaves len at
			// -1.
			if (seq.elementAt(1)!=null)
			{
				len = ((INTEGER) seq.elementAt(1)).intValue();
			}			
			return new BasicConstraints(((BOOLEAN) seq.elementAt(0)).toBoolean(),len);
		}

		/**
		 * Built once for each Template; TEMPLATE shares one instance for every getInstance call.
		 */
		private SEQUENCE.Template seqt = new SEQUENCE.Template();
	}

	protected boolean isCA;
	protected int pathLenConstraint;

	private static final Template TEMPLATE = new Template();
	public  static Template getTemplate()
	{
		return TEMPLATE;
	}


}


// BasicConstraints ::= SEQUENCE 
// {
// 		cA			BOOLEAN DEFAULT FALSE,
// 		pathLenConstraint	INTEGER (0..MAX) OPTIONAL 
// }
