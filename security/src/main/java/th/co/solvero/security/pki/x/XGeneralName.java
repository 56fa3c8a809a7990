/*
 * Wraps one X.509 GeneralName alternative so it can be encoded under the context tag [0] to [8]
 * chosen by a setter, and decoded back through a CHOICE template with the same nine tags. A setter
 * or the public two-argument constructor fixes the value and tag together; encode writes the
 * stored tag, while getTag reports the wrapped value's own tag. The Template reads one whole
 * element as ANY, parses its content bytes as the CHOICE, and builds a new instance from the
 * matched tag and value. getData and getURL then turn that value into text by its runtime type.
 */
package th.co.solvero.security.pki.x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.Certification.Extension.EDIPartyName;
import th.co.solvero.security.pki.Certification.Extension.ORAddress;
import th.co.solvero.security.pki.Certification.Extension.OtherName;
import th.co.solvero.security.pki.Certification.Extension.URIString;

/**
 * Holds one GeneralName alternative and the context tag chosen by the setter or constructor. A
 * directoryName is encoded under its own tag inside that context tag; any other value is encoded
 * with the context tag in place of its own.
 */
public class XGeneralName implements ASN1Value {
	/**
	 * With the no-argument constructor this stays null until a setter runs, so a setter must come
	 * before encode, getTag or getData.
	 */
	private ASN1Value val;
		/**
		 * Context tag that encode writes; it can differ from the value's own tag.
		 */
		private Tag tg;
		public XGeneralName() {}
		
		/**
		 * Takes the value's own tag as the context tag, so a later encode writes the value
		 * unchanged.
		 */
		private XGeneralName(ASN1Value val) {
			this(val.getTag(), val);
			
		}

		public XGeneralName(Tag tag, ASN1Value generalName) {
			this.val = generalName;
			this.tg = tag;
		}
		
		public ASN1Value getValue() {
			return val;
		}
		
		/**
		 * Types are tested in this order and the first match wins; any type not listed is cast to
		 * ANY, and its raw content bytes become the string in the platform charset.
		 */
		public String getData() throws InvalidBERException, URISyntaxException{
			String data = "";
			if (val instanceof URIString) {
				data = ((URIString)val).getData();
			} else if (val instanceof IA5String) {
				data = ((IA5String)val).toString();
			}else if (val instanceof OtherName){
				data = ((OtherName)val).getData();
			}else if (val instanceof EDIPartyName){
				data = ((EDIPartyName)val).getData();
			}else if (val instanceof ORAddress){
				data = ((ORAddress)val).getData();
			}else if (val instanceof DirectoryName){
				data = ((DirectoryName)val).getData();
			}else if (val instanceof OBJECT_IDENTIFIER){
				data = ((OBJECT_IDENTIFIER)val).toString();
			}else if (val instanceof OCTET_STRING){
				data = new String(((OCTET_STRING)val).toByteArray());
			} else {
				ANY any = (ANY)val;
				data = new String(any.getContents());
				
			}
			return data;
		}
		
		/**
		 * Returns null, not an empty string, unless the value is a URIString.
		 */
		public String getURL() throws InvalidBERException, URISyntaxException{
			String data = null;
			if (val instanceof URIString) {
				data = ((URIString)val).getData();
			}
			return data;
		}
	
		/**
		 * Each setter replaces both the value and the context tag; the numbers 0 to 8 follow the
		 * CHOICE order in the template below.
		 */
		public void setOtherName(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(0);
		}
		
		public void rfc822Name(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(1);
		}

		public void setDNSName(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(2);
		}
		
		public void setX400Address(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(3);
		}
		
		public void setDirectoryName(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(4);
		}
		
		public void setEDIPartyName(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(5);
		}
		
		public void setUniformResourceIdentifier(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(6);
		}
		
		public void setIPAddress(ASN1Value val) {
			this.val = val;
			this.tg = new Tag(7);
		}
		
		public void setRegisteredID(ASN1Value val) {
			this.val = val;
			this.tg = new Tag (8);
		}
		
		public void encode(OutputStream ostream) throws IOException {
			encode(tg, ostream);
		}

		/**
		 * The one-argument encode passes the tag set by the setter. A directoryName, being a
		 * CHOICE, is written whole inside that tag; every other value takes it in place of its own.
		 */
		public void encode(Tag implicit, OutputStream ostream) throws IOException {
			// Tags are compared by equality, so only [4] takes the wrapping path; for example,
			// setDNSName stores [2], and the IA5String is then written with [2] in place of its
			// own tag.
			if (!implicit.equals(new Tag(4))) {
				val.encode(implicit, ostream);
				return;
			}
			// The value is encoded whole, its own tag included, so those bytes can sit inside the
			// outer [4] as one element.
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			val.encode(buff);
			
			ANY any = new ANY (val.getTag(), buff.toByteArray());
			buff.close();
			SEQUENCE seq = new SEQUENCE();
			seq.addElement(any);
			seq.encode(implicit,ostream);
		}

		/**
		 * Returns the inner value's tag, not tg, so it does not match what encode writes for a
		 * context-tagged value.
		 */
		public Tag getTag() {
			return val.getTag();
		}
		
		/**
		 * GeneralName ::= CHOICE {
       otherName                       [0]     OtherName,
       rfc822Name                      [1]     IA5String,
       dNSName                         [2]     IA5String,
       x400Address                     [3]     ORAddress,
       directoryName                   [4]     Name,
       ediPartyName                    [5]     EDIPartyName,
       uniformResourceIdentifier       [6]     IA5String,
       iPAddress                       [7]     OCTET STRING,
       registeredID                    [8]     OBJECT IDENTIFIER }
		 */
		private final static Template TEMPLATE = new Template();
		
		public static Template getTemplate() {
			return TEMPLATE;
		}
		
		public static class Template implements ASN1Template
		{
			/**
			 * Each Template instance fills its own CHOICE template in its constructor; TEMPLATE is
			 * one shared instance.
			 */
			private CHOICE.Template cTP = CHOICE.getTemplate();
			public Template()
			{
				cTP.addElement(new Tag(0),
						new OtherName.Template()
						);
				cTP.addElement(new Tag(1),
						new IA5String.Template()
						);
				cTP.addElement(new Tag(2),
						new IA5String.Template()
						);
				cTP.addElement(new Tag(3),
						new ORAddress.Template()
						);
				cTP.addElement(new Tag(4),
						new DirectoryName.Template()
						);
				cTP.addElement(new Tag(5),
						new EDIPartyName.Template()
						);
				cTP.addElement(new Tag(6),
						new URIString.Template()
						);
				cTP.addElement(new Tag(7),
						new OCTET_STRING.Template()
						);
				cTP.addElement(new Tag(8),
						new	OBJECT_IDENTIFIER.Template()
						);
			
			}

			
			/**
			 * A tag matches only if it is one of the nine added in the constructor.
			 */
			public boolean tagMatch(Tag tag)
			{
				return cTP.tagMatch(tag);
			}
			
			public ASN1Value decode(InputStream istream) 
			throws IOException, InvalidBERException
			{
				
				ANY any = (ANY) ANY.getTemplate().decode(istream);
				any.getContents();

				// The ANY's content bytes must hold one element tagged [0] to [8]; the new
				// instance keeps the matched context tag and inner value.
				CHOICE chc = (CHOICE) ASN1Util.decode(cTP, any.getContents());
				return new XGeneralName(chc.getTag(), chc.getValue());			
			}
			


			/**
			 * The implicit tag is ignored; decoding always reads a full tagged element first.
			 */
			public ASN1Value decode(Tag implicitTag, InputStream istream) 
			throws IOException, InvalidBERException
			{
				return decode(istream);	
			}
		}
}
