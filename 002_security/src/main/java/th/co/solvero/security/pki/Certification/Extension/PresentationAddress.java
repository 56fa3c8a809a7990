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

/**
 * A presentation address made of three optional selectors and optional network addresses, each
 * read through an explicit wrapper.
 */
public class PresentationAddress implements ASN1Value{
	
	private OCTET_STRING pSelector;
	private OCTET_STRING sSelector;
	private OCTET_STRING tSelector;
	private NAddresses nAddresses;
    
    
    
    protected PresentationAddress(OCTET_STRING ps, OCTET_STRING ss, OCTET_STRING ts,
			NAddresses na) {
		this.pSelector = ps;
		this.sSelector = ss;
		this.tSelector = ts;
		this.nAddresses = na;
	}
    
    /**
     * Concatenates the present parts with no separator, decoding selector bytes with the default
     * charset. Returns an empty string when all parts are absent.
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
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(pSelector);
		seq.addElement(sSelector);
		seq.addElement(tSelector);
		seq.addElement(nAddresses);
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
			// One template instance is reused for all three selectors. Their outer tag is
			// OCTET_STRING.TAG, so the three positions share one tag and differ only by order.
			EXPLICIT.Template exOCT = EXPLICIT.getTemplate(OCTET_STRING.TAG, OCTET_STRING.getTemplate());
			seqT = new SEQUENCE.Template();
			seqT.addOptionalElement(exOCT);
			seqT.addOptionalElement(exOCT);
			seqT.addOptionalElement(exOCT);
			// The network addresses are wrapped in an explicit tag equal to NAddresses.TAG.
			seqT.addOptionalElement(EXPLICIT.getTemplate(NAddresses.TAG, new NAddresses.Template()));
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
			// Absent optional elements are null at their index.
			OCTET_STRING pSelector = (seq.elementAt(0) != null? (OCTET_STRING)seq.elementAt(0) : null);
			OCTET_STRING sSelector = (seq.elementAt(1) != null? (OCTET_STRING)seq.elementAt(1) :null);
			OCTET_STRING tSelector = (seq.elementAt(2) != null? (OCTET_STRING)seq.elementAt(2) :null);
			NAddresses nAddresses = (seq.elementAt(3) != null? (NAddresses)seq.elementAt(3) :null);
			return new PresentationAddress(pSelector, sSelector, tSelector,
					nAddresses);
		}
		
	}
	
}
