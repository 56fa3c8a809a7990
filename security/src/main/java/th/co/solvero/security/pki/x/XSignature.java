/*
 * Holds a signature as an ASN.1 SEQUENCE of an algorithm identifier, a bit-string signature and an
 * optional [0] EXPLICIT list of certificates, and converts it to and from DER through JSS. Each
 * CertProfile passed in is parsed into a JSS Certificate so the list can be encoded directly. The
 * getters encode those certificates again to turn them back into CertProfile objects. The
 * certificate list is non-null after each constructor and after decoding, so size alone decides
 * whether the [0] element is written.
 */
package th.co.solvero.security.pki.x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.util.BitSet;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;

public class XSignature implements ASN1Value {

	private AlgorithmIdentifier algoId;
	private BIT_STRING signature;
	/**
	 * Starts empty so the constructors can append to it and encode can test its size.
	 */
	private SEQUENCE certs = new SEQUENCE();

	private XSignature() {
	}

	public XSignature(AlgorithmProfile algo, byte[] signature, CertProfile cer)
			throws IOException {
		this.algoId = new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(algo.getOID()), null);
		// The second argument 0 means no trailing pad bits, so the whole byte array is the
		// signature.
		this.signature = new BIT_STRING(signature, 0);
		certs.addElement(getCertificate(cer));
	}

	public XSignature(AlgorithmProfile algo, BitSet signature, CertProfile[] cers)
			throws IOException {
		this(algo.getOID(), signature, cers);
	}

	public XSignature(String oid, BitSet signature, CertProfile[] cers)
			throws IOException {
		this.algoId = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(oid), null);
		// The bit count is rounded up to whole bytes: a BitSet whose highest set bit is index 12
		// has length 13, and (13 + 7) / 8 * 8 gives 16.
		this.signature = new BIT_STRING(signature, (signature.length() + 7) / 8 * 8);
		// A null array leaves the list empty, and encode then drops the [0] element.
		if (cers != null) {
			for (int i = 0; i < cers.length; i++)
				certs.addElement(getCertificate(cers[i]));

		}
	}

	/**
	 * Parses the profile's bytes with the JSS certificate template; profile and parse errors are
	 * both rethrown as TransportPackageEncodingFailException wrapping the cause.
	 */
	Certificate getCertificate(CertProfile cert) throws IOException {
		try {
			return (Certificate) Certificate.getTemplate().decode(
					new ByteArrayInputStream(cert.getBytes()));
		} catch (CertPackageException e) {
			throw new TransportPackageEncodingFailException(e);
		} catch (InvalidBERException e) {
			throw new TransportPackageEncodingFailException(e);
		}
	}

	/**
	 * Inverse of getCertificate: encodes the JSS certificate and lets CertProfile parse the
	 * resulting bytes.
	 */
	CertProfile getCertProfile(Certificate cer) throws IOException,
			CertificateException, CertProfileException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		cer.encode(buff);
		return CertProfile.getInstance(buff.toByteArray());
	}

	/**
	 * Used by Template.decode to keep the decoded parts as they are, without re-parsing
	 * certificates.
	 */
	XSignature(AlgorithmIdentifier algoId, BIT_STRING signature, SEQUENCE certs) {
		this.algoId = algoId;
		this.signature = signature;
		this.certs = certs;
	}

	public byte[] getSignature() {
		return signature.getBits();
	}

	public CertProfile[] getCerts() throws IOException, CertificateException,
			CertProfileException {
		CertProfile[] cers = new CertProfile[certs.size()];
		for (int i = 0; i < certs.size(); i++) {
			cers[i] = getCertProfile((Certificate) certs.elementAt(i));
		}
		return cers;
	}

	/**
	 * Walks the list in stored order, parsing each certificate, and returns the first that is not
	 * a CA, or null when the list is empty or holds only CA certificates.
	 */
	public CertProfile getSignCertificate() throws IOException,
			CertificateException, CertProfileException, ASN1Exception {
		for (int i = 0; i < certs.size(); i++) {
			CertProfile cp = getCertProfile((Certificate) certs.elementAt(i));
			if (!cp.isCA())
				return cp;
		}
		return null;
	}

	public String getAlgoOID() {
		return OIDs.fromLongs(algoId.getOID().getNumbers());
	}

	public static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(algoId);
		seq.addElement(signature);
		// Written only when non-empty, matching the optional element in Template.
		if (certs.size() > 0)
			seq.addElement(new EXPLICIT(new Tag(0), certs));
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		public Template() {
			EXPLICIT.Template cerTemp = EXPLICIT.getTemplate(new Tag(0),
					new SEQUENCE.OF_Template(Certificate.getTemplate()));
			seqt = SEQUENCE.getTemplate();
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addElement(BIT_STRING.getTemplate());
			seqt.addOptionalElement(cerTemp);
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
			SEQUENCE cers = new SEQUENCE();
			// Index 2 is the optional [0] element; when absent it is null and the empty SEQUENCE
			// is kept so certs stays non-null.
			if (seq.elementAt(2) != null) {
				EXPLICIT exp = (EXPLICIT) seq.elementAt(2);
				cers = (SEQUENCE) exp.getContent();
			}
			return new XSignature((AlgorithmIdentifier) seq.elementAt(0),
					(BIT_STRING) seq.elementAt(1), cers);
		}
	}
}
