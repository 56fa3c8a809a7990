/*
 * Holds an OID paired with an opaque value, and converts it to and from ASN.1 as SEQUENCE { OID,
 * [0] EXPLICIT value }. encode builds that sequence on each call. The nested Template reads the
 * same layout, unwraps the explicit tag and passes the OID and the inner value to the private
 * constructor. getData renders the pair as text for display.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.OIDs;

public class OtherName implements ASN1Value{
	
	private OBJECT_IDENTIFIER type_id;
	private ANY value;
	
	protected OtherName(String otherOID, byte[] data) throws InvalidBERException {
		this.type_id = new OBJECT_IDENTIFIER(otherOID);
		this.value = new ANY(data);
	}
	
	/**
	 * Called from Template.decode with ex being the EXPLICIT [0] wrapper, so the ANY value is
	 * taken from the wrapper's content rather than from the wrapper itself.
	 */
	private OtherName(OBJECT_IDENTIFIER id, ASN1Value ex) throws InvalidBERException
	{
		this.type_id = id;
		if(ex != null){
			this.value = (ANY) ((EXPLICIT)ex).getContent();
		}
	}
	
	public byte[] getBytes() throws InvalidBERException
	{
		return value.getContents();
	}
	
	public String getOID()
	{
		return OIDs.fromLongs(type_id.getNumbers());
	}
	
	/**
	 * Joins the OID text and the content bytes, decoded with the platform default charset. For
	 * example, an OID of 1.2.3 with the bytes for "abc" gives "1.2.3=abc".
	 */
	public String getData() throws InvalidBERException
	{
		return getOID() + "=" + new String(getBytes());
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG,ostream);
	}

	@Override
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq  = new SEQUENCE();
		seq.addElement(type_id);
		seq.addElement(new EXPLICIT(new Tag(0), value));
		seq.encode(implicit, ostream);
		
	}
	
	public static final Tag TAG = SEQUENCE.TAG;
	public Tag getTag(){
		return TAG;
	}

	private static final Template TEMPLATE=new Template();
	
	public static Template getTemplate(){
        return TEMPLATE;
    }
	
	public static class Template implements ASN1Template{
		private SEQUENCE.Template seqt = new SEQUENCE.Template();
		
		public Template(){
			seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
			seqt.addElement(new EXPLICIT.Template(new Tag(0),ANY.getTemplate()));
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
			return new OtherName((OBJECT_IDENTIFIER)seq.elementAt(0),
					seq.elementAt(1));
		}
		
	}

}
