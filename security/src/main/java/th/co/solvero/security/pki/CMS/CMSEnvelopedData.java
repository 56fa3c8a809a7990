/*
 * Holds a version, a set of key transport recipients and the encrypted content info, and converts
 * them to and from a DER SEQUENCE. The public constructor derives the version from the recipients'
 * identifier types, while the decoder keeps the version it read. Encoding writes only those three
 * fields, in that order.
 */
package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Attribute;

/**
 * EnvelopedData ::= SEQUENCE { version CMSVersion, originatorInfo [0] IMPLICIT OPTIONAL,
 * recipientInfos SET OF RecipientInfo, encryptedContentInfo EncryptedContentInfo,
 * unprotectedAttrs [1] IMPLICIT OPTIONAL }. Only key transport recipients are handled. The two
 * optional fields are accepted when decoding but not kept, and are never written.
 */
public class CMSEnvelopedData implements ASN1Value {

	private CMSVersion version;
	private SET recipientInfos;
	private CMSEncryptedContentInfo encryptedContentInfo;

	/**
	 * recipientInfos holds CMSRecipientInfo. The version is 0 when every recipient is version 0,
	 * otherwise 2.
	 */
	public CMSEnvelopedData(SET recipientInfos,
			CMSEncryptedContentInfo encryptedContentInfo) {
		this(CMSVersion.V0, recipientInfos, encryptedContentInfo);
		// Example: one recipient identified by issuer and serial number plus one identified by
		// subject key identifier gives V2, while a single issuer-and-serial recipient keeps V0. An
		// empty set also stays V0. Each element must be a CMSRecipientInfo, or the cast throws
		// ClassCastException.
		for (int i = 0; i < recipientInfos.size(); i++) {
			CMSRecipientInfo rcp = (CMSRecipientInfo) recipientInfos.elementAt(i);
			if (!rcp.getRecipientIdentifier().isType(
					CMSCertIdentifier.ISSUER_AND_SERIALNUMBER))
				this.version = CMSVersion.V2;
		}
	}

	/**
	 * Used by the decoder, so the version read from the input is kept as it is rather than
	 * recomputed.
	 */
	private CMSEnvelopedData(CMSVersion version, SET recipientInfos,
			CMSEncryptedContentInfo encryptedContentInfo) {
		this.version = version;
		this.recipientInfos = recipientInfos;
		this.encryptedContentInfo = encryptedContentInfo;
	}

	public SET getRecipientInfos() {
		return recipientInfos;
	}

	public CMSEncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	private static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	public void encode(Tag tag, OutputStream ostream) throws IOException {
		SEQUENCE sequence = new SEQUENCE();
		sequence.addElement(version);
		sequence.addElement(recipientInfos);
		sequence.addElement(encryptedContentInfo);
		sequence.encode(tag, ostream);
	}

	/**
	 * Decodes a bare EnvelopedData, not one wrapped in a ContentInfo.
	 */
	public static class Template implements ASN1Template {
		private SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(CMSVersion.getTemplate());
			// Originator info is read as a sequence of ANY under implicit [0], so it can be passed
			// over without being interpreted.
			seqt.addOptionalElement(new Tag(0), new SEQUENCE.OF_Template(ANY
					.getTemplate()));
			seqt.addElement(new SET.OF_Template(CMSRecipientInfo.getTemplate()));
			seqt.addElement(CMSEncryptedContentInfo.getTemplate());
			seqt.addOptionalElement(new Tag(1), new SET.OF_Template(Attribute
					.getTemplate()));
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);

			// The indexes follow the template: 0 is the version, 1 the skipped originator info, 2
			// the recipients, 3 the encrypted content and 4 the skipped attributes.
			return new CMSEnvelopedData((CMSVersion) seq.elementAt(0),
					(SET) seq.elementAt(2),
					(CMSEncryptedContentInfo) seq.elementAt(3));
		}
	}
}
