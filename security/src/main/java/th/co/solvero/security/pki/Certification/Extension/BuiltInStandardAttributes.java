/*
 * Maps the nine optional fields of an X.400 built-in standard attributes SEQUENCE to nine fields,
 * one for each position. Template decodes a SEQUENCE in which an absent optional field comes back
 * as null at its position. The constructor then reads those positions by index, and encode writes
 * the fields back in the same order. The order of addOptionalElement calls, the constructor's
 * indices and encode's addElement order must therefore all stay in step. getData strings together
 * the fields that are present.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.x.DomainName;

/**
 * The BuiltInStandardAttributes represents a Building Standard Attributes
 * 
 * <pre>
 * BuiltInStandardAttributes ::= SEQUENCE {
 *		country-name					CountryName OPTIONAL, 
 *		administration-domain-name	AdministrationDomainName OPTIONAL, 
 *		network-address			[0] 	IMPLICIT NetworkAddress OPTIONAL, 
 *		terminal-identifier		[1] 	IMPLICIT TerminalIdentifier OPTIONAL, 
 *		private-domain-name		[2] 	PrivateDomainName OPTIONAL, 
 *		organization-name			[3] 	IMPLICIT OrganizationName OPTIONAL, 
 *		numeric-user-identifier	[4] 	IMPLICIT NumericUserIdentifier OPTIONAL, 
 *		personal-name			[5] 	IMPLICIT PersonalName OPTIONAL, 
 *		organizational-unit-names	[6] 	IMPLICIT OrganizationalUnitNames OPTIONAL
 * }
 * </pre>
 * 
 */
public class BuiltInStandardAttributes implements ASN1Value
{
	/**
	 * The index i here must match the i-th optional template. Index 3 and index 5 both use
	 * PrintableString templates, so only position tells the terminal identifier and the
	 * organization name apart.
	 */
	BuiltInStandardAttributes(SEQUENCE seq)
	{
        cn   		= (CountryName) 					seq.elementAt(0);
        adn  		= (AdministrationDomainName) 		seq.elementAt(1);
        netAddr		= (ExtendedNetworkAddress) 			seq.elementAt(2);
        terminalID  = (PrintableString) 				seq.elementAt(3);
        pdn   		= (DomainName) 						seq.elementAt(4);
        orgName  	= (PrintableString) 				seq.elementAt(5);
        nui			= (NumericString) 					seq.elementAt(6);
        pn	   		= (PersonalName) 					seq.elementAt(7);
        ouns		= (OrganizationalUnitNames) 		seq.elementAt(8);

	}

	public String getData() throws InvalidBERException
	{
		// No separator is written between fields. With only the country and the organization
		// present, the result reads "CountryName=<country>OrganizationName=<org>". The two
		// PrintableString fields use toString(); every other field uses getData().
		String str = (cn!=null?"CountryName="+cn.getData():"")
			+(adn!=null?"AdministrationDomainName="+adn.getData():"")
			+(netAddr!=null?"NetworkAddress="+netAddr.getData():"")
			+(terminalID!=null?"TerminalIdentifier="+terminalID.toString():"")
			+(pdn!=null?"PrivateDomainName="+pdn.getData():"")
			+(orgName!=null?"OrganizationName="+orgName.toString():"")
			+(nui!=null?"NumericUserIdentifier="+(nui.getData()):"")
			+(pn!=null?"PersonalName="+(pn.getData()):"")
			+(ouns!=null?"OrganizationalUnitNames="+(ouns.getData()):"");
		return str;
	}



	public void encode(OutputStream ostream) throws IOException
	{
		encode(TAG,ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException
	{
		// The order must match the Template's element order, or a later decode would load values
		// into the wrong fields.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(cn);
		seq.addElement(adn);
		seq.addElement(netAddr);
		seq.addElement(terminalID);
		seq.addElement(pdn);
		seq.addElement(orgName);
		seq.addElement(nui);
		seq.addElement(pn);
		seq.addElement(ouns);
		seq.encode(implicit, ostream);
	}

	public static final Tag TAG = SEQUENCE.TAG;

	public Tag
	getTag() {
		return TAG;
	}

	public static class Template implements ASN1Template
	{
		public Template()
		{
			// Every field is optional, so an empty SEQUENCE decodes into an object whose fields
			// are all null, and getData returns "".
			seqt.addOptionalElement( CountryName.getTemplate());
			seqt.addOptionalElement( AdministrationDomainName.getTemplate());
			seqt.addOptionalElement( ExtendedNetworkAddress.getTemplate()); 
			seqt.addOptionalElement( PrintableString.getTemplate());
			seqt.addOptionalElement( DomainName.getTemplate());
			seqt.addOptionalElement( PrintableString.getTemplate());
			seqt.addOptionalElement( new NumericString.Template());
			seqt.addOptionalElement( PersonalName.getTemplate());
			seqt.addOptionalElement( new OrganizationalUnitNames.Template());
		}
		public boolean
		tagMatch(Tag t)
		{
			return (TAG.equals(t) );
		}

		public ASN1Value
		decode(InputStream istream)
		throws IOException, InvalidBERException
		{
			// Decoding with the universal SEQUENCE tag is the default; a parent can pass an
			// implicit tag through the overload.
			return decode(TAG, istream);
		}

		public ASN1Value
		decode(Tag implicit, InputStream istream)
		throws IOException, InvalidBERException
		{
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);		
			return new BuiltInStandardAttributes(seq);
		}

		private SEQUENCE.Template seqt = new SEQUENCE.Template();
	}

	private CountryName 				cn;
	private AdministrationDomainName 	adn;
	private ExtendedNetworkAddress 		netAddr;
	private PrintableString 	 		terminalID;
	private DomainName 					pdn;
	private PrintableString 			orgName;
	private NumericString 				nui;
	private PersonalName 				pn;
	private OrganizationalUnitNames 	ouns;

	/**
	 * Shared, so every getTemplate caller decodes with one pre-built SEQUENCE.Template.
	 */
	private static final Template TEMPLATE = new Template();
	public  static Template getTemplate()
	{
		return TEMPLATE;
	}

}
