/*
 * Models an address made of three optional selectors, which are octet strings, and an optional
 * network-address list. It is encoded as a SEQUENCE whose members carry explicit context tags [0]
 * to [3]. encode writes only the members that are set, in tag order. Template reads the same
 * layout, unwraps each explicit tag and passes null for any absent member, and getData turns
 * whatever is present into one string.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.ASN1Exception;

public class PresentationAddress implements ASN1Value{
	
	private OCTET_STRING pSelector;
	private OCTET_STRING sSelector;
	private OCTET_STRING tSelector;
	private NAddresses nAddresses;
    
    
    
    /**
     * Any argument may be null. A null member is left out of both the encoding and getData.
     */
    protected PresentationAddress(OCTET_STRING ps, OCTET_STRING ss, OCTET_STRING ts,
			NAddresses na) {
		this.pSelector = ps;
		this.sSelector = ss;
		this.tSelector = ts;
		this.nAddresses = na;
	}
    
    /**
     * Concatenates each selector's bytes, decoded with the platform default charset, followed by
     * the network addresses' text, with no separators. For example, selectors "ab" and "c" print
     * as "abc", so the boundaries between parts are lost.
     */
    public String getData() throws ASN1Exception
    {
    	StringWriter sw = new StringWriter();
    	if(this.pSelector != null){
    		sw.write(new String(pSelector.toByteArray()));
    	}
    	if(this.sSelector != null){
    		sw.write(new String(sSelector.toByteArray()));
    	}
    	if(this.tSelector != null){
    		sw.write(new String(tSelector.toByteArray()));
    	}
    	if(this.nAddresses != null){
    		sw.write(this.nAddresses.getData());
    	}
    	return sw.toString();
    }
    
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG,ostream);
	}

	@Override
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		// Members are added in the order [0], [1], [2], [3] because the template lists its
		// optional elements in that order and reads them as a sequence.
		SEQUENCE seq = new SEQUENCE();
		if(pSelector != null) seq.addElement(new EXPLICIT(new Tag(0), pSelector));
		if(sSelector != null) seq.addElement(new EXPLICIT(new Tag(1), sSelector));
		if(tSelector != null) seq.addElement(new EXPLICIT(new Tag(2), tSelector));
		if(nAddresses != null) seq.addElement(new EXPLICIT(new Tag(3), nAddresses));
		seq.encode(implicit, ostream);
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

		private SEQUENCE.Template seqT;
		
		public Template(){
			// The three selectors are read under explicit [0], [1] and [2].
			seqT = new SEQUENCE.Template();
			seqT.addOptionalElement(EXPLICIT.getTemplate(new Tag(0), OCTET_STRING.getTemplate()));
			seqT.addOptionalElement(EXPLICIT.getTemplate(new Tag(1), OCTET_STRING.getTemplate()));
			seqT.addOptionalElement(EXPLICIT.getTemplate(new Tag(2), OCTET_STRING.getTemplate()));
			// The network addresses are wrapped in explicit [3].
			seqT.addOptionalElement(EXPLICIT.getTemplate(new Tag(3), new NAddresses.Template()));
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
			SEQUENCE seq = (SEQUENCE) seqT.decode(implicit, istream);
			// A non-null element is the EXPLICIT wrapper, so getContent is needed to reach the
			// octet string inside it. Absent optional elements are null and pass through as null.
			OCTET_STRING pSelector = (seq.elementAt(0) != null? (OCTET_STRING)((EXPLICIT)seq.elementAt(0)).getContent() : null);
			OCTET_STRING sSelector = (seq.elementAt(1) != null? (OCTET_STRING)((EXPLICIT)seq.elementAt(1)).getContent() :null);
			OCTET_STRING tSelector = (seq.elementAt(2) != null? (OCTET_STRING)((EXPLICIT)seq.elementAt(2)).getContent() :null);
			NAddresses nAddresses = (seq.elementAt(3) != null? (NAddresses)((EXPLICIT)seq.elementAt(3)).getContent() :null);
			return new PresentationAddress(pSelector, sSelector, tSelector,
					nAddresses);
		}
		
	}
	
}
