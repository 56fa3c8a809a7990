/*
 * Describes one recipient of an enveloped message (which certificate it is for, how the content
 * key was wrapped, and the wrapped key bytes) and converts them to and from a DER SEQUENCE. The
 * public constructor derives the version from the identifier type and wraps the key bytes in an
 * OCTET_STRING, while the decoder keeps the version it read. CMSEnvelopedData checks the
 * identifier type of each recipient to choose its own version.
 */
package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version CMSVersion, rid RecipientIdentifier,
 * keyEncryptionAlgorithm AlgorithmIdentifier, encryptedKey OCTET STRING }. The version is 0 with
 * an issuer and serial number and 2 with a subject key identifier.
 */
public class CMSRecipientInfo implements ASN1Value {

	private CMSVersion version;
	private CMSCertIdentifier rid;
	private AlgorithmIdentifier keyEncryptionAlgorithm;
	private OCTET_STRING encryptedKey;

	public CMSRecipientInfo(CMSCertIdentifier rid,
			AlgorithmIdentifier keyEncryptionAlgorithm, byte[] encryptedKey) {
		// Example: an identifier from CMSCertIdentifier.createSubjectKeyIdentifier gives V2, and
		// one from createInstance gives V0. rid must not be null, because isType is called on it.
		this(rid.isType(CMSCertIdentifier.ISSUER_AND_SERIALNUMBER) ? CMSVersion.V0
				: CMSVersion.V2, rid, keyEncryptionAlgorithm, new OCTET_STRING(
				encryptedKey));
	}

	/**
	 * Used by the decoder, which passes the version and the OCTET_STRING exactly as read.
	 */
	private CMSRecipientInfo(CMSVersion version, CMSCertIdentifier rid,
			AlgorithmIdentifier keyEncryptionAlgorithm, OCTET_STRING encryptedKey) {
		this.version = version;
		this.rid = rid;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.encryptedKey = encryptedKey;
	}

	public CMSCertIdentifier getRecipientIdentifier() {
		return rid;
	}

	public AlgorithmIdentifier getKeyEncryptionAlgorithmID() {
		return keyEncryptionAlgorithm;
	}

	/**
	 * The content-encryption key, wrapped with the recipient's public key.
	 */
	public byte[] getEncryptedKeyByte() {
		return encryptedKey.toByteArray();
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
		sequence.addElement(rid);
		sequence.addElement(keyEncryptionAlgorithm);
		sequence.addElement(encryptedKey);
		sequence.encode(tag, ostream);
	}

	public static Template getTemplate() {
		return templateInstance;
	}

	private static Template templateInstance = new Template();

	public static class Template implements ASN1Template {
		private SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(CMSVersion.getTemplate());
			// The identifier is a CHOICE with no tag of its own, so the SEQUENCE template tells
			// the alternatives apart by the tag of the value that follows.
			seqt.addElement(CMSCertIdentifier.getTemplate());
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addElement(OCTET_STRING.getTemplate());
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

			return new CMSRecipientInfo((CMSVersion) seq.elementAt(0),
					(CMSCertIdentifier) seq.elementAt(1),
					(AlgorithmIdentifier) seq.elementAt(2),
					(OCTET_STRING) seq.elementAt(3));
		}
	}
}
