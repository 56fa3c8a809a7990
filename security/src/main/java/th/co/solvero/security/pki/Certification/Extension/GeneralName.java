/*
 * Wraps one alternative of the GeneralName CHOICE and turns it into display text or an encoding.
 * Template registers one element template for each context tag from 0 to 8 and decodes through a
 * CHOICE. It keeps only the chosen inner value in gn and, for the plain decode, the CHOICE tag in
 * tag. getData picks a text form by testing the runtime class of gn, getURL returns text only for
 * the URIString alternative, and encode writes gn under whichever tag getTag reports. GeneralNames
 * stores these objects and calls getData and getURL on each.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.x.DirectoryName;

/**
 * GeneralName ::= CHOICE {
 *                   otherName                       [0]     OtherName,
 *                   rfc822Name                      [1]     IA5String,
 *                   dNSName                         [2]     IA5String,
 *                   x400Address                     [3]     ORAddress,
 *                   directoryName                   [4]     DirectoryName,
 *                   ediPartyName                    [5]     EDIPartyName,
 *                   uniformResourceIdentifier       [6]     IA5String,
 *                   iPAddress                       [7]     OCTET STRING,
 *                   registeredID                    [8]     OBJECT IDENTIFIER}
 */
public class GeneralName implements ASN1Value {

	/**
	 * Holds the value of the chosen alternative, not the CHOICE wrapper. The encoding comes from
	 * this value.
	 */
	private ASN1Value gn;

	/**
	 * Context tag of the decoded alternative, or null when the value was not decoded here.
	 */
	private Tag tag;

	/**
	 * Leaves tag null, so getTag reports the wrapped value's own tag unless the plain decode sets
	 * it.
	 */
	public GeneralName(ASN1Value generalName) throws InvalidBERException {

		gn = generalName;
	}

	public ASN1Value getValue() {

		return gn;
	}

	public String getData() throws InvalidBERException, URISyntaxException {
		String data = "";

		// The first matching instanceof wins, so the order of these tests decides which text form
		// an alternative gets.
		if (gn instanceof URIString) {
			data = ((URIString) gn).getData();
		} else if (gn instanceof IA5String) {
			data = ((IA5String) gn).toString();
		}
		else if (gn instanceof OtherName) {
			data = ((OtherName) gn).getData();
		}  else if (gn instanceof EDIPartyName) {
			data = ((EDIPartyName) gn).getData();
		} else if (gn instanceof ORAddress) {
			data = ((ORAddress) gn).getData();
		} else if (gn instanceof DirectoryName) {
			data = ((DirectoryName) gn).getData();
		} else if (gn instanceof OBJECT_IDENTIFIER) {
			data = ((OBJECT_IDENTIFIER) gn).toString();
		} else if (gn instanceof OCTET_STRING) {
			// The iPAddress bytes, like the ANY fallback below, become text through the platform
			// default charset and are not formatted as numbers.
			data = new String(((OCTET_STRING) gn).toByteArray());
		}  else {
			ANY any = (ANY) gn;
			data = new String(any.getContents());
		}

		return data;

	}
	public String getURL() throws InvalidBERException, URISyntaxException {
		// Gives null for every alternative except URIString; GeneralNames.getURLs relies on this
		// to skip names that are not URIs.
		String data = null;
		if (gn instanceof URIString) {
			data = ((URIString) gn).getData();
		}

		return data;

	}
	@Override
	public void encode(OutputStream ostream) throws IOException {
		// With no tag given, the decoded context tag, or else the tag of the wrapped value, is used.
		encode(getTag(), ostream);
	}

	@Override
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		gn.encode(implicit, ostream);
	}

	@Override
	public Tag getTag() {
		return tag != null ? tag : gn.getTag();
	}
	
	private static final Template TEMPLATE = new Template();
	
	public static Template getTemplate() {
		return TEMPLATE;
	}
	
	public static class Template implements ASN1Template {

		private CHOICE.Template choiceTemplate = CHOICE.getTemplate();
		
		public Template() {
			// Context tags 0 to 8 follow the CHOICE in the class comment. Tags 1 and 2 share the
			// IA5String template, and tag 6 uses URIString so that getData and getURL can later
			// pick out URI names.
			choiceTemplate.addElement(new Tag(0),
			new OtherName.Template());
			choiceTemplate.addElement(new Tag(1),
					new IA5String.Template());
			choiceTemplate.addElement(new Tag(2),
				new IA5String.Template());
			choiceTemplate.addElement(new Tag(3),
					new ORAddress.Template());
			choiceTemplate.addElement(new Tag(4),
					new DirectoryName.Template());
			choiceTemplate.addElement(new Tag(5),
					new EDIPartyName.Template());
			choiceTemplate.addElement(new Tag(6),
					new URIString.Template());
			choiceTemplate.addElement(new Tag(7),
					new OCTET_STRING.Template());
			choiceTemplate.addElement(new Tag(8),
					new OBJECT_IDENTIFIER.Template());
		}

		@Override
		public boolean tagMatch(Tag tag) {
			return choiceTemplate.tagMatch(tag);	
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			 CHOICE choice = (CHOICE) choiceTemplate.decode(istream);
			 // Keeps the selected value and its tag. The CHOICE wrapper is dropped.
			 GeneralName name = new GeneralName(choice.getValue());
			 // rfc822Name [1] and dNSName [2] both decode to IA5String, so this stored tag is what
			 // keeps them apart when the name is encoded again.
			 name.tag = choice.getTag();
			 return name;
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			 CHOICE choice = (CHOICE) choiceTemplate.decode(implicitTag, istream);
			 // This path keeps only the value: tag stays null, so getTag and encode use the
			 // value's own tag.
			 return new GeneralName(choice.getValue());
		}

	}
}
