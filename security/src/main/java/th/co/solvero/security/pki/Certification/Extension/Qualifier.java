/*
 * Wraps the value of a policy qualifier, which is an ASN.1 CHOICE between an IA5String and a
 * UserNotice. The value keeps its own tag when encoded, and Template decodes whichever alternative
 * appears and stores the chosen value.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

public class Qualifier implements ASN1Value{
	
	private ASN1Value gn;

	protected Qualifier(ASN1Value generalName) throws InvalidBERException
	{
		this.gn = generalName;
	}

	public ASN1Value getValue()
	{
		return this.gn;
	}

	/**
	 * Returns the IA5String text directly. Any other value is treated as a UserNotice, and its
	 * getData text is returned.
	 */
	public String getData() throws InvalidBERException
	{
		String data = "";
		if (this.gn instanceof IA5String) {
			data = ((IA5String)this.gn).toString();
		}else{
			data = ((UserNotice)this.gn).getData();
		}
		return data;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(),ostream);
		
	}

	@Override
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		this.gn.encode(implicit, ostream);
		
	}

	@Override
	public Tag getTag() {
		return this.gn.getTag();
	}

	private static final Template TEMPLATE = new Template();
	
	public static Template getTemplate(){
        return TEMPLATE;
    }

	public static class Template implements ASN1Template{

		private CHOICE.Template cTP;

		public Template(){
			cTP = CHOICE.getTemplate();
			cTP.addElement(IA5String.getTemplate());
			cTP.addElement(UserNotice.getTemplate());
		}

		@Override
		public boolean tagMatch(Tag tag) {
			return cTP.tagMatch(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			CHOICE choice = (CHOICE) cTP.decode(istream);
			return new Qualifier(choice.getValue());
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			return decode(istream);
		}

	}


}
