/*
 * Models a personal name as an ASN.1 SET with a required surname and up to three optional parts:
 * given name, initials and generation qualifier, all PrintableString. Instances come only from
 * Template.decode through the private constructor. encode writes back just the parts that are
 * present, and getData flattens them into one line of text.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;

public class PersonalName implements ASN1Value{
	
	private PrintableString surName;
	private PrintableString givenName;
	private PrintableString initials;
	private PrintableString generationQualifier;
	
	
	private PersonalName(PrintableString sn, PrintableString gn,
			PrintableString in, PrintableString gq) throws InvalidBERException {
		this.surName = sn;
		this.givenName = gn;
		this.initials = in;
		this.generationQualifier = gq;
	}

	/**
	 * Always emits three space separators and uses empty text for absent parts. For example, a
	 * surname of Doe with a given name of Jane and nothing else yields "Doe Jane  " with two
	 * trailing spaces.
	 */
	public String getData() throws InvalidBERException
	{
		return surName + " " + (this.givenName != null ? this.givenName.toString():"")+" "
				+(this.initials != null ? this.initials.toString():"")+" "
				+ (this.generationQualifier != null?this.generationQualifier.toString() : "");
	}
	
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG,ostream);
	}

	@Override
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SET set = new SET();
		set.addElement(surName);
		if(this.givenName != null){
			set.addElement(givenName);
		}
		if(this.initials != null){
			set.addElement(initials);
		}
		if(this.generationQualifier != null){
			set.addElement(generationQualifier);
		}
		set.encode(implicit, ostream);
	}
	
	public static final Tag TAG = SET.TAG;
	public Tag getTag(){
		return TAG;
	}

	private static final Template TEMPLATE = new Template();
	
	public static Template getTemplate(){
        return TEMPLATE;
    }
	
	public static class Template implements ASN1Template{
		
		private SET.Template tp;
		
		public Template(){
			
			tp = new SET.Template();
			tp.addElement(PrintableString.getTemplate());
			tp.addOptionalElement(PrintableString.getTemplate());
			tp.addOptionalElement(PrintableString.getTemplate());
			tp.addOptionalElement(PrintableString.getTemplate());
			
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
			// Positions follow the template order. Position 0 is the required surname; positions 1
			// to 3 are the optional parts and come back as null when absent, which the
			// constructor, encode and getData all treat as missing.
			SET set = (SET) tp.decode(implicit, istream);
			PrintableString sn = (set.elementAt(0) == null ? null : (PrintableString) set.elementAt(0));
			PrintableString gn = (set.elementAt(1) == null ? null : (PrintableString) set.elementAt(1));
			PrintableString in = (set.elementAt(2) == null ? null : (PrintableString) set.elementAt(2));
			PrintableString gq = (set.elementAt(3) == null ? null : (PrintableString) set.elementAt(3));
			return new PersonalName(sn,gn,in,gq);
		}
		
	}
	
	
}
