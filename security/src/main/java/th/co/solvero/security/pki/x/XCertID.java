package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;

/**
 * X509 IN ASN.1 FORMAT CertID ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier,
 * issuerNameHash OCTET STRING, -- Hash of Issuer’s DN issuerKeyHash OCTET
 * STRING, -- Hash of Issuers public key serialNumber CertificateSerialNumber }
 * 
 */
public class XCertID implements ASN1Value {

	private AlgorithmIdentifier hashAlgorithm;
	private OCTET_STRING issuerNameHash;
	private OCTET_STRING issuerKeyHash;
	private INTEGER serialNumber;

	/**
	 * @param hashAlgo digest algorithm both hashes were made with
	 * @param issuerNameHash hash of the issuer's encoded name
	 * @param issuerKeyHash hash of the issuer's public key
	 * @param serialNumber serial number of the certificate, as decimal text
	 */
	public XCertID(AlgorithmProfile hashAlgo, byte[] issuerNameHash,
			byte[] issuerKeyHash, String serialNumber) {
		// The algorithm identifier carries no parameters. The serial number is parsed as decimal
		// text, so text that is not a decimal number throws NumberFormatException.
		this(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(hashAlgo.getOID()), null),
				new OCTET_STRING(issuerNameHash), new OCTET_STRING(issuerKeyHash),
				new INTEGER(serialNumber));
	}

	/**
	 * Used by decoding.
	 */
	XCertID(AlgorithmIdentifier hashAlgorithm, OCTET_STRING issuerNameHash,
			OCTET_STRING issuerKeyHash, INTEGER serialNumber) {
		this.hashAlgorithm = hashAlgorithm;
		this.issuerNameHash = issuerNameHash;
		this.issuerKeyHash = issuerKeyHash;
		this.serialNumber = serialNumber;
	}

	public static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		// The field order is fixed: algorithm, name hash, key hash, serial. The Template reads the
		// fields back by these positions.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(hashAlgorithm);
		seq.addElement(issuerNameHash);
		seq.addElement(issuerKeyHash);
		seq.addElement(serialNumber);
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		public Template() {
			seqt = SEQUENCE.getTemplate();
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addElement(OCTET_STRING.getTemplate());
			seqt.addElement(OCTET_STRING.getTemplate());
			seqt.addElement(INTEGER.getTemplate());
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			// All four elements are required, so none of the casts sees null.
			return new XCertID((AlgorithmIdentifier) seq.elementAt(0),
					(OCTET_STRING) seq.elementAt(1),
					(OCTET_STRING) seq.elementAt(2), (INTEGER) seq.elementAt(3));
		}
	}
}
