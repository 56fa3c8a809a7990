/*
 * Represents a CRL distribution points extension value, a non-empty SEQUENCE OF DistributionPoint.
 * getInstance strips the outer OCTET STRING and decodes the inner sequence with Template, which
 * rejects an empty sequence. removeAt also keeps at least one point. getData and getURLs visit
 * each point in order and combine, respectively, the text of each point and the URL strings it
 * gives.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.TooFewElementsException;

import th.co.solvero.security.pki.ASN1Exception;

public class CRLDistributionPoints implements ASN1Value {

	private SEQUENCE dns;

    //  No-args construction prohibited
    private CRLDistributionPoints() {}

    CRLDistributionPoints(SEQUENCE seq)
    {
    	this.dns = seq;
    }

	public void add(DistributionPoint dn)
	{
		dns.addElement(dn);
	}

	/**
	 * The output starts with CRLF and a header line. Each point then follows as "Distribution
	 * Point#0", "Distribution Point#1" and so on, so numbering starts at 0. Each header is
	 * followed by the point's own getData text. Any exception comes back as ASN1Exception.
	 */
	public String getData() throws ASN1Exception
	{
		try
		{
			StringWriter sw = new StringWriter();
			sw.write("\r\n");
			sw.write("CRL Distribution Points \r\n");
			for (int i=0;i<dns.size();i++)
			{
				sw.write("Distribution Point#"+i+"\r\n");
				sw.write(this.at(i).getData());
			}
			return sw.toString();
		} catch(Exception e)
		{
			throw new ASN1Exception(e.toString());
		}
	}

	/**
	 * Strings from every point are gathered first and then converted. A string that fails URI
	 * parsing throws URISyntaxException and ends the call. A parsable but relative string such as
	 * "crl/a.crl" makes toURL throw IllegalArgumentException and is skipped.
	 */
	public URL[] getURLs() throws InvalidBERException, URISyntaxException
	{
		ArrayList list = new ArrayList();
		ArrayList urls = new ArrayList();
		for (int i=0;i<dns.size();i++)
		{
			List subList = this.at(i).getURLs();
			for (int s=0;s<subList.size();s++)
			{
				list.add((String)subList.get(s));
			}
		}
		for (int i=0;i<list.size();i++)
		{
			URI uri = new URI((String)list.get(i));	
			try
			{
	    		urls.add(uri.toURL());
			} catch(MalformedURLException | IllegalArgumentException e)
			{}
		}
		// When no string converts, the result is null rather than an empty array, so callers must
		// check for null.
		if (urls.size()>0)
		{
			URL[] rtn= new URL[urls.size()];
			for (int r=0;r<urls.size();r++)
			{
				rtn[r]=(URL)urls.get(r);
			}
			return rtn;
		}
		return null;
	}
	public DistributionPoint at(int idx)
	{
		return (DistributionPoint)dns.elementAt(idx);
	}

	/**
	 * extensionValue must be a DER OCTET STRING holding the SEQUENCE. A failure is rethrown with
	 * getMessage(), which can be null.
	 */
	public static CRLDistributionPoints getInstance(byte[] extensionValue)
	throws ASN1Exception
	{
		try
		{
			OCTET_STRING otStr = (OCTET_STRING)ASN1Util.decode(
					OCTET_STRING.getTemplate(), extensionValue);
			CRLDistributionPoints da=
				(CRLDistributionPoints)(new Template()).decode(new ByteArrayInputStream(otStr.toByteArray()));
			return da;
		} catch(Exception e)
		{
			throw new ASN1Exception(e.getMessage());
		}
	}

	public void removeAt(int idx) throws TooFewElementsException
	{
		// With one point, any idx is refused before it is checked against the size.
		if (dns.size() <= 1)
			throw new TooFewElementsException();
		dns.removeElementAt(idx);
	}

	public int size()
	{
		return dns.size();
	}

	/////////////////////////////////////////////////////////////
	// ASN.1 methods
	//////////////////////////////////////////////////////////// 

	public static final Tag TAG =
		SEQUENCE.TAG;

	public Tag
		getTag() {
			return TAG;
		}

	public void encode(OutputStream ostream) throws IOException
	{
		// SEQUENCE's own tag is used here, which equals TAG.
		dns.encode(ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException
	{
		dns.encode(implicit,ostream);
	}

	public static class Template implements ASN1Template
	{
		public boolean
			tagMatch(Tag tag)
			{
				return CRLDistributionPoints.TAG.equals(tag);
			}

		public ASN1Value
			decode(InputStream istream)
			throws IOException, InvalidBERException
			{
				return decode(CRLDistributionPoints.TAG, istream);
			}

		public ASN1Value
			decode(Tag implicit, InputStream istream)
			throws IOException, InvalidBERException
			{
				SEQUENCE seq;
				// Each element is decoded by DistributionPoint.Template, so at() can cast without
				// checking.
				SEQUENCE.OF_Template seqq = new SEQUENCE.OF_Template(new DistributionPoint.Template());
				seq = (SEQUENCE) seqq.decode(implicit,istream);

				if (seq.size() < 1)
				{
					throw new InvalidBERException("CRLDistributionPoint with zero elements, an " +
							"CRLDistributionPoint must have at least one element");
				}

				return new CRLDistributionPoints(seq);
			}
	}
}
