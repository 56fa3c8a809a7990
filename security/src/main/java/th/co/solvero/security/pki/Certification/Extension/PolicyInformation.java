/*
 * Represents one certificate policy entry: an OID optionally followed by a list of policy
 * qualifiers, encoded as a SEQUENCE. Template.decode builds instances from that sequence. The
 * accessors either print the OID or pass the request through to PolicyQualifiers for CPS URLs and
 * user notices, returning null when the entry has no qualifiers.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.OIDs;

public class PolicyInformation implements ASN1Value{
	
	private OBJECT_IDENTIFIER policyId;
	private PolicyQualifiers policyQualifiers;
	
	protected PolicyInformation(OBJECT_IDENTIFIER id, PolicyQualifiers pql)
	{
		this.policyId = id;
		this.policyQualifiers = pql;
	}
	
	/**
	 * Produces "Policy Identifier:" plus the OID text. If qualifiers exist, it then adds a CRLF, a
	 * tab and the qualifiers' own text, which ends each qualifier with a CRLF.
	 */
	public String getData() throws InvalidBERException, URISyntaxException
	{
		StringWriter sw = new StringWriter();
		sw.write("Policy Identifier:"+OIDs.fromLongs(policyId.getNumbers()));
		if(this.policyQualifiers != null){
			sw.write("\r\n\t" + policyQualifiers.getData());
		}
		return sw.toString();
	}
	
	/**
	 * Returns null, not an empty list, when no qualifiers were decoded. With qualifiers present,
	 * the list can still be empty if none of them is a CPS entry.
	 */
	public List getCPSURLs() throws InvalidBERException, URISyntaxException {
		if (policyQualifiers != null) {
			return policyQualifiers.getCPSURLs();
		}
		return null;
	}
	
	public String getPolicyID()
	{
		return OIDs.fromLongs(policyId.getNumbers());
	}
	
	public String getUserNotice() throws InvalidBERException
	{
		if(policyQualifiers != null){
			return policyQualifiers.getUserNotice();
		}
		return null;
	}
	
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG,ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE sq = new SEQUENCE();
		sq.addElement(policyId);
		sq.addElement(policyQualifiers);
		sq.encode(implicit, ostream);
	}
	
	public static final Tag TAG = SEQUENCE.TAG;
	public Tag getTag(){
		return TAG;
	}

	private static final Template TEMPLATE = new Template();
	
	public static Template getTemplate(){
        return TEMPLATE;
    }
	
	public static class Template implements ASN1Template{
		
		private SEQUENCE.Template seqt;
		
		public Template(){
			seqt = new SEQUENCE.Template();
			seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
			seqt.addOptionalElement(new PolicyQualifiers.Template());
		}
		
		@Override
		public boolean tagMatch(Tag t) {
			return TAG.equals(t);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG,istream);
		}

		@Override
		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			// Element 1 is the optional qualifier list and is null when absent, which leaves
			// policyQualifiers null for the accessors to check.
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			PolicyQualifiers pQualifiers = null;
			if(seq.elementAt(1) != null){
				pQualifiers = (PolicyQualifiers)seq.elementAt(1);
			}
			return new PolicyInformation((OBJECT_IDENTIFIER) seq.elementAt(0),pQualifiers);
		}
		
	}
	
}
