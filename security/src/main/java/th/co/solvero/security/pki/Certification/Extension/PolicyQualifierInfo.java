/*
 * Holds a single policy qualifier, laid out as SEQUENCE { OID, qualifier }: an OID that says what
 * kind it is, plus a Qualifier carrying either a text string or a user notice. The accessors
 * compare the OID's text form with the CPS and user-notice OIDs from OIDs to decide what to
 * return. Template.decode builds instances from the encoded sequence.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.OIDs;

public class PolicyQualifierInfo implements ASN1Value{
	
	/**
	 * Labels returned by getType, which getData places before the qualifier text.
	 */
	public static String TYPE_CPS = "CPS";
	public static String TYPE_UNOTICE = "User Notice";
	private static String CPS_OID = OIDs.qtCPS;
	private static String UNOTICE_OID = OIDs.qtUnotice;
	
	private OBJECT_IDENTIFIER policyQualifierId;
	private Qualifier qualifier;
	private ASN1Value ql;
	
	protected PolicyQualifierInfo(OBJECT_IDENTIFIER id, Qualifier value)
	{
		this.policyQualifierId = id;
		this.qualifier = value;
	}
	
	protected PolicyQualifierInfo(OBJECT_IDENTIFIER id, ASN1Value ql)
	{
		this.policyQualifierId = id;
		this.ql = ql;
	}
	
	/**
	 * Converts the OID to text with OIDs.fromLongs and compares it with the two known OIDs. The
	 * CPS OID gives "CPS", the user-notice OID gives "User Notice", and any other OID gives
	 * "Undefine".
	 */
	public String getType()
	{
		String oid = getOID();
		if(CPS_OID.equals(oid)){
			return TYPE_CPS;
		}else if(UNOTICE_OID.equals(oid))
		{
			return TYPE_UNOTICE;
		}else
		{
			return "Undefine";
		}
	}
	
	/**
	 * Returns the qualifier's text only when this entry's OID is the CPS OID.
	 * PolicyQualifiers.getCPSURLs relies on the null result to skip other entries.
	 */
	public String getCPSURL() throws InvalidBERException
	{
		if(CPS_OID.equals(getOID())){
			return this.qualifier.getData();
		}else{
			return null;
		}
	}
	
	public String getUserNotice() throws InvalidBERException
	{
		if(UNOTICE_OID.equals(getOID())){
			return this.qualifier.getData();
		}
		return null;
	}
	
	public String getOID()
	{
		return OIDs.fromLongs(this.policyQualifierId.getNumbers());
	}
	
	public String getData() throws InvalidBERException, URISyntaxException
	{
		return this.getType()+"=" + this.qualifier.getData();
	}
	
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG,ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE tp = new SEQUENCE();
		tp.addElement(policyQualifierId);
		tp.addElement(qualifier);
		tp.encode(implicit, ostream);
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
			seqt.addElement(Qualifier.getTemplate());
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
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			// Passing a value typed as Qualifier makes Java pick the Qualifier constructor over
			// the ASN1Value one, so the qualifier field is the one that gets filled.
			Qualifier ql = (Qualifier) seq.elementAt(1);
			return new PolicyQualifierInfo((OBJECT_IDENTIFIER)seq.elementAt(0),
					ql);
		}
		
	}

}
