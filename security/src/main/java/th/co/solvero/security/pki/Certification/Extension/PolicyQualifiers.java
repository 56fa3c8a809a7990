package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * SEQUENCE OF PolicyQualifierInfo. Decoding rejects an empty sequence, so decoded instances hold
 * at least one entry.
 */
public class PolicyQualifiers implements ASN1Value{

	private SEQUENCE qis;

	private PolicyQualifiers() {
		
	}

	/**
	 * Builds a one-element sequence. This class has no method for adding further entries.
	 */
	public PolicyQualifiers(PolicyQualifierInfo n) {
		this.qis = new SEQUENCE();
		qis.addElement(n);
	}

	PolicyQualifiers(SEQUENCE seq) {
		this.qis = seq;
	}
	
	/**
	 * Returns the PolicyQualifierInfo at the specified index.
	 */
	public PolicyQualifierInfo at(int idx) {
		return (PolicyQualifierInfo)qis.elementAt(idx);
	}
	
	/**
	 * Returns the size of the sequence
	 */
	public int size() {
		return qis.size();
	}
	
	/**
	 * Writes one line per qualifier, each ending in CRLF, so the result always ends with a line
	 * break when non-empty.
	 */
	public String getData() throws InvalidBERException, URISyntaxException
	{
		StringWriter sw = new StringWriter();
		for(int i=0; i< this.size(); i++)
		{
			sw.write(at(i).getData()+"\r\n");
		}
		
		return sw.toString();
	}
	
	/**
	 * Collects CPS pointers in sequence order and skips non-CPS entries. The list is never null.
	 */
	public List getCPSURLs() throws URISyntaxException, InvalidBERException
	{
		List list = new ArrayList();
		for(int i=0; i< this.size(); i++)
		{
			String url = at(i).getCPSURL();
			if(url != null){
				list.add(url);
			}
		}
		return list;
	}
	
	/**
	 * Each notice is preceded by CRLF, so notices "a" and "b" give "\r\na\r\nb". Returns an empty
	 * string when there are no notices.
	 */
	public String getUserNotice() throws InvalidBERException
	{
		StringWriter sw = new StringWriter();
		for(int i=0; i< this.size(); i++)
		{
			String notice = at(i).getUserNotice();
			if(notice != null){
				sw.write("\r\n"+notice);
			}
		}
		return sw.toString();
	}
	
	public static final Tag TAG = SEQUENCE.TAG;
	public Tag getTag() {
		return TAG;
	}

	/**
	 * Encodes with TAG, the universal SEQUENCE tag.
	 */
	public void encode(OutputStream ostream) throws IOException {
		qis.encode(TAG, ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		qis.encode(implicit, ostream);
	}

	/**
	 * A template for decoding PolicyQualifiers.
	 */
	public static class Template implements ASN1Template {
		/**
		 * Checks the tag of the encoded object.
		 */
		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		/**
		 * Decodes a PolicyQualifiers object from an InputStream.
		 *
		 * @param istream The stream on which the encoded PolicyQualifiers
		 *              resides.
		 * @return A decoded PolicyQualifiers object.
		 *
		 * @exception InvalidBERException If the encoding is invalid.
		 * @exception IOException If an underlying stream operation
		 *           throws an IOException.
		 */
		public ASN1Value decode(InputStream istream) throws IOException,
		InvalidBERException {
			return decode(TAG, istream);
		}

		/**
		 * Decodes a PolicyQualifiers object from an InputStream,
		 * assuming that it is implicitly tagged with the specified tag.
		 *
		 * @param implicit The Tag that is expected on this encoded object,
		 * 			        overriding the regular TAG.
		 * @param istream The stream on which the encoded PolicyQualifiers
		 *              resides.
		 * @return A decoded PolicyQualifiers object.
		 *
		 * @exception InvalidBERException If the encoding is invalid or empty.
		 * @exception IOException If an underlying stream operation
		 *            throws an IOException.
		 */
		public ASN1Value decode(Tag implicit, InputStream istream)
		throws IOException, InvalidBERException  {
			// A new OF_Template is built on every call.
			SEQUENCE.OF_Template seqq
			= new SEQUENCE.OF_Template(new PolicyQualifierInfo.Template());
			SEQUENCE seq= (SEQUENCE) seqq.decode(implicit, istream);
			// An empty SEQUENCE OF is valid at the ASN.1 level, so this check enforces the
			// at-least-one rule.
			if(seq.size()<1) {
				throw new InvalidBERException(
					"PolicyQualifiers with zero elements, "
					+"an PolicyQualifiers must have at " + "least one element");
			}

			return new PolicyQualifiers(seq);
		}
	}
	
}
