/*
 * Holds the six fields of a PKCS#7 SignedData and writes them as one SEQUENCE, while the nested
 * Template reads the same layout back position by position. Encoding and decoding use the same
 * field order, with certificates and crls under implicit tags [0] and [1]. These two are left out
 * when null, and come back as null when absent. Values built here always carry version 1, while
 * decoded values keep whatever version the input held.
 */
package th.co.solvero.security.pki.P7;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * PKCS#7 SignedData ::= SEQUENCE { version, digestAlgorithms SET OF AlgorithmIdentifier,
 * contentInfo ContentInfo, certificates [0] IMPLICIT OPTIONAL, crls [1] IMPLICIT OPTIONAL,
 * signerInfos SET OF SignerInfo }. Unlike CMSSignedData the content is a full ContentInfo, whose
 * content is ANY.
 */
public class P7SignedData implements ASN1Value {

	/**
	 * One shared INTEGER 1, used for every value made through the public constructor.
	 */
	private static final INTEGER VERSION = new INTEGER(1);

	private INTEGER version;
	private SET digestAlgorithms;
	private P7ContentInfo contentInfo;
	private SET certificates;
	private SET crls;
	private SET signerInfos;

	/**
	 * certs and crls may be null, which leaves them out of the encoding.
	 */
	public P7SignedData(SET digestAlgorithms, P7ContentInfo contentInfo,
			SET certs, SET crls, SET signerInfos) {
		// The version is fixed here. Only the private constructor, reached from Template.decode,
		// accepts another version.
		this(VERSION, digestAlgorithms, contentInfo, certs, crls, signerInfos);
	}

	private P7SignedData(INTEGER version, SET digestAlgorithms,
			P7ContentInfo contentInfo, SET certs, SET crls, SET signerInfos) {
		this.version = version;
		this.digestAlgorithms = digestAlgorithms;
		this.contentInfo = contentInfo;
		this.certificates = certs;
		this.crls = crls;
		this.signerInfos = signerInfos;
	}

	public SET getDigestAlgorithmIdentifiers() {
		return digestAlgorithms;
	}

	public P7ContentInfo getContentInfo() {
		return contentInfo;
	}

	/**
	 * A SET of Certificate, or null when the field is absent.
	 */
	public SET getCertificates() {
		return certificates;
	}

	/**
	 * A SET of P7SignerInfo.
	 */
	public SET getSignerInfos() {
		return signerInfos;
	}

	private static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	/**
	 * The order of the addElement calls is the ASN.1 field order. Template reads elements by
	 * position, so reordering them here would make encoded output fail to decode into the right
	 * fields.
	 */
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		SEQUENCE sequence = new SEQUENCE();
		sequence.addElement(version);
		sequence.addElement(digestAlgorithms);
		sequence.addElement(contentInfo);
		// Only null leaves the field out. An empty SET is still written, as a [0] element with no
		// certificates.
		if (certificates != null)
			sequence.addElement(new Tag(0), certificates);
		if (crls != null)
			sequence.addElement(new Tag(1), crls);
		sequence.addElement(signerInfos);
		// Encoding under the tag passed in lets a caller place this structure under an implicit
		// tag instead of the SEQUENCE tag.
		sequence.encode(tag, ostream);
	}

	public static class Template implements ASN1Template {
		/**
		 * Built once per Template instance in the constructor, then reused by every decode call on
		 * that instance.
		 */
		private SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(INTEGER.getTemplate());
			seqt.addElement(new SET.OF_Template(AlgorithmIdentifier.getTemplate()));
			seqt.addElement(P7ContentInfo.getTemplate());
			// An optional element that is absent decodes to null at its position, which matches
			// the null that encode skips.
			seqt.addOptionalElement(new Tag(0), new SET.OF_Template(Certificate
					.getTemplate()));
			// CRLs are kept as ANY, without being parsed further.
			seqt.addOptionalElement(new Tag(1), new SET.OF_Template(ANY
					.getTemplate()));
			// Each signer info is decoded through P7SignerInfo.Template, so the resulting SET
			// holds P7SignerInfo objects, as getSignerInfos documents.
			seqt.addElement(new SET.OF_Template(new P7SignerInfo.Template()));
		}

		/**
		 * Only the universal SEQUENCE tag matches here. Input under an implicit tag has to go
		 * through decode(Tag, InputStream).
		 */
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

			// Positions 0 to 5 follow the order in which the constructor added templates, and the
			// casts depend on that order. The decoded version passes through the private
			// constructor unchanged.
			return new P7SignedData((INTEGER) seq.elementAt(0),
					(SET) seq.elementAt(1), (P7ContentInfo) seq.elementAt(2),
					(SET) seq.elementAt(3), (SET) seq.elementAt(4),
					(SET) seq.elementAt(5));
		}
	}
}
