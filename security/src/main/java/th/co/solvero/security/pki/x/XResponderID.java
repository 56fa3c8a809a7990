/*
 * Models a responder identifier as a choice between a directory name under [1] and a key hash held
 * as an OCTET STRING under [2]. The public constructors pick the tag from the argument type, while
 * decoding runs a CHOICE template with the same two tags and passes the matched tag to the package
 * constructor.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

/**
 * ASN1 Profile
 *
 * Unit:th.co.solvero.security.pki.x
 */
public class XResponderID implements ASN1Value {
	private static Tag BYNAME = new Tag(1);
	private static Tag BYKEY = new Tag(2);
		
	private Tag tag;
	private ASN1Value value;
		
	public XResponderID(byte keyHash[]) {
		this.tag = BYKEY;
		this.value = new OCTET_STRING(keyHash);
	}
		
	public XResponderID(DirectoryName dn) {
		this.tag = BYNAME;
		this.value = dn;
	}
		
	/**
	 * Used by decoding, which passes the choice tag here.
	 */
	XResponderID(Tag tag, ASN1Value value) {
		this.tag = tag;
		this.value = value;
	}

	/**
	 * Reports the inner value's tag, not the stored [1] or [2].
	 */
	public Tag getTag() {
		return value.getTag();
	}

	/**
	 * The value is wrapped in an explicit tag carrying the stored tag.
	 */
	public void encode(OutputStream ostream) throws IOException {	
		EXPLICIT cs = new EXPLICIT(tag, value);
		cs.encode(ostream);
	}

	/**
	 * The implicit tag is ignored, so the output is always the explicit [1] or [2] wrapper.
	 */
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		encode(ostream);
	}	
	
	public static class Template implements ASN1Template {
		CHOICE.Template ctmp;
		public Template() {
			ctmp = CHOICE.getTemplate();
			ctmp.addElement(new Tag(1), new DirectoryName.Template());
			ctmp.addElement(new Tag(2), OCTET_STRING.getTemplate());
		}
			
		/**
		 * Accepts every tag, so a template holding this as a field hands it whatever element comes
		 * next, and the CHOICE decode then decides.
		 */
		public boolean tagMatch(Tag tag) {
			return true;
		}
			
		public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
			CHOICE chc = (CHOICE)ctmp.decode(istream);
			return new XResponderID(chc.getTag(), chc.getValue());
		}
			
		public ASN1Value decode(Tag implicit, InputStream istream) 
				throws IOException, InvalidBERException {
			return decode(istream);
		}
	}
}
