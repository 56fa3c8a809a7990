package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

import th.co.solvero.security.pki.Certification.CertProfileException;

/**
 * X509 IN ASN.1 FORMAT Request ::= SEQUENCE { reqCert CertID,
 * singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL } whereas CertID
 * ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash OCTET
 * STRING, -- Hash of Issuer’s DN issuerKeyHash OCTET STRING, -- Hash of
 * Issuers public key serialNumber CertificateSerialNumber }
 * 
 */
public class XRequest implements ASN1Value {
	/**
	 * reqCert CertID
	 */
	private XCertID reqCert;

	/**
	 * Extensions ::= SEQUENCE OF Extension
	 * 
	 * singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL
	 */
	private SEQUENCE exts = new SEQUENCE();

	/**
	 * Only used so decoding can build instances through the package constructor.
	 */
	private XRequest() {
	}

	/**
	 * X509 IN ASN.1 FORMAT Request ::= SEQUENCE { reqCert CertID,
	 * singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL } whereas CertID
	 * ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash OCTET
	 * STRING, -- Hash of Issuer’s DN issuerKeyHash OCTET STRING, -- Hash of
	 * Issuers public key serialNumber CertificateSerialNumber }
	 * 
	 * @param certId certId
	 */
	public XRequest(XCertID certId) throws IOException {
		// An empty extension sequence makes encode omit singleRequestExtensions.
		this(certId, new SEQUENCE());
	}

	/**
	 * X509 IN ASN.1 FORMAT Request ::= SEQUENCE { reqCert CertID,
	 * singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL } whereas CertID
	 * ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash OCTET
	 * STRING, -- Hash of Issuer’s DN issuerKeyHash OCTET STRING, -- Hash of
	 * Issuers public key serialNumber CertificateSerialNumber }
	 * 
	 * @param certId certId
	 */
	public XRequest(XCertID certId, Extension singleRequestExtensions[]) throws IOException {
		this.reqCert = certId;
		// A null array is treated the same as no extensions.
		if (singleRequestExtensions == null)
			return;
		for (int i = 0; i < singleRequestExtensions.length; i++)
			this.exts.addElement(singleRequestExtensions[i]);
	}

	/**
	 * Used by decoding. The given SEQUENCE is kept as the live extension list, not copied.
	 */
	XRequest(XCertID certId, SEQUENCE singleRequestExtensions) {
		this.reqCert = certId;
		this.exts = singleRequestExtensions;
		
	}

	public XCertID getCertId() {
		return reqCert;
	}

	/**
	 * Returns an empty array when there are no extensions. Every element must be an Extension or
	 * the cast throws.
	 */
	public Extension[] getExtensions() throws IOException,
			CertificateException, CertProfileException {
		Extension es[] = new Extension[exts.size()];
		for (int i = 0; i < exts.size(); i++) {
			es[i] = (Extension) exts.elementAt(i);
		}
		return es;
	}

	/** Singular instance of tag for its name */
	public static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(reqCert);
		// An empty list omits the [0] field entirely, so a present but empty extension list is not
		// written.
		if (exts.size() > 0) {
			seq.addElement(new EXPLICIT(new Tag(0), exts));
		}
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		/**
		 * Element order fixes the decode indexes: 0 is CertID, 1 is the optional [0] Extensions.
		 */
		public Template() {
			EXPLICIT.Template tmpl;
			SEQUENCE.OF_Template est = new SEQUENCE.OF_Template(Extension.getTemplate());
			tmpl = EXPLICIT.getTemplate(new Tag(0), est);
			seqt = SEQUENCE.getTemplate();
			seqt.addElement(new XCertID.Template());
			seqt.addOptionalElement(tmpl);
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				org.mozilla.jss.asn1.InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE s = (SEQUENCE) seqt.decode(implicit, istream);

			SEQUENCE es = new SEQUENCE();
			// An absent optional element decodes as null. It is replaced with an empty SEQUENCE so
			// getExtensions and encode never see null.
			if (s.elementAt(1) != null) {
				EXPLICIT exp = (EXPLICIT) s.elementAt(1);
				es = (SEQUENCE) exp.getContent();
			}
			return new XRequest((XCertID) s.elementAt(0), es);
		}
	}
}
