package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * SignerIdentifier / RecipientIdentifier ::= CHOICE { issuerAndSerialNumber
 * IssuerAndSerialNumber, subjectKeyIdentifier [0] IMPLICIT OCTET STRING }. The type says which
 * one is set; the other stays null.
 */
public class CMSCertIdentifier implements ASN1Value {
	/**
	 * The constructor is private and only these two values are passed to it, so type is always one
	 * of them.
	 */
	public static final int ISSUER_AND_SERIALNUMBER = 0;
	public static final int SUBJECT_KEY_IDENTIFIER = 1;

	/**
	 * Context tag [0] marks the key identifier alternative; the issuer alternative is recognised
	 * by its universal SEQUENCE tag.
	 */
	private static final Tag SKI_TAG = new Tag(0);

	private int type;
	private CMSIssuerAndSerialNumber issuerAndSerialNumber;
	private OCTET_STRING subjectKeyIdentifier;

	private CMSCertIdentifier(int type,
			CMSIssuerAndSerialNumber issuerAndSerialNumber,
			OCTET_STRING subjectKeyIdentifier) {
		this.type = type;
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	public static CMSCertIdentifier createInstance(CMSIssuerAndSerialNumber ias) {
		return new CMSCertIdentifier(ISSUER_AND_SERIALNUMBER, ias, null);
	}

	/**
	 * ski is the raw key identifier bytes; [0] IMPLICIT replaces the OCTET STRING tag rather than
	 * wrapping it.
	 */
	public static CMSCertIdentifier createSubjectKeyIdentifier(byte[] ski) {
		return new CMSCertIdentifier(SUBJECT_KEY_IDENTIFIER, null,
				new OCTET_STRING(ski));
	}

	public boolean isType(int type) {
		return this.type == type;
	}

	public CMSIssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public OCTET_STRING getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	/**
	 * A SignerInfo is version 1 with an issuer and serial number and version 3 with a subject key
	 * identifier.
	 */
	public CMSVersion getSignerInfoVersion() {
		if (type == ISSUER_AND_SERIALNUMBER)
			return CMSVersion.V1;
		return CMSVersion.V3;
	}

	public Tag getTag() {
		// A parent SEQUENCE sees the tag of the chosen alternative, so either SEQUENCE or [0].
		if (type == ISSUER_AND_SERIALNUMBER)
			return issuerAndSerialNumber.getTag();
		return SKI_TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		if (type == ISSUER_AND_SERIALNUMBER)
			issuerAndSerialNumber.encode(ostream);
		else
			subjectKeyIdentifier.encode(SKI_TAG, ostream);
	}

	/**
	 * A CHOICE cannot take an implicit tag, so the tag of the chosen alternative is always used.
	 */
	public void encode(Tag implicitTag, OutputStream ostream)
			throws IOException {
		encode(ostream);
	}

	public static Template getTemplate() {
		return templateInstance;
	}

	private static Template templateInstance = new Template();

	public static class Template implements ASN1Template {
		private CHOICE.Template choicet = new CHOICE.Template();

		public Template() {
			choicet.addElement(CMSIssuerAndSerialNumber.getTemplate());
			// The [0] tag keeps the two alternatives apart, since both would otherwise be told
			// apart only by content.
			choicet.addElement(SKI_TAG, OCTET_STRING.getTemplate());
		}

		public boolean tagMatch(Tag tag) {
			return choicet.tagMatch(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			CHOICE choice = (CHOICE) choicet.decode(istream);

			// Only the issuer alternative has the SEQUENCE tag; anything else the CHOICE matched
			// is the [0] key identifier.
			if (choice.getTag().equals(SEQUENCE.TAG))
				return createInstance((CMSIssuerAndSerialNumber) choice.getValue());
			return new CMSCertIdentifier(SUBJECT_KEY_IDENTIFIER, null,
					(OCTET_STRING) choice.getValue());
		}

		/**
		 * A CHOICE has no implicit tag of its own, so the tag is ignored.
		 */
		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			return decode(istream);
		}
	}
}
