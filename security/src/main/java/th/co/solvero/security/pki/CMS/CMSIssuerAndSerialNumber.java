/*
 * Identifies a certificate by its issuer name and serial number, and converts that pair to and
 * from a DER SEQUENCE. It can be built from an X509Certificate or from a DName and INTEGER, or
 * decoded from a library Name that is then wrapped in a DName. Equality and hashing make instances
 * usable as keys in hashed collections.
 */
package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.X500.DName;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber }.
 */
public class CMSIssuerAndSerialNumber implements ASN1Value {

	private DName issuer;
	private INTEGER serialNumber;

	public CMSIssuerAndSerialNumber(DName issuer, INTEGER serialNumber) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
	}

	/**
	 * Takes the issuer name and the serial number of the certificate.
	 */
	public CMSIssuerAndSerialNumber(X509Certificate cert) throws ASN1Exception {
		// The issuer comes from the certificate's X500 principal through DName.getInstance, which
		// declares ASN1Exception. The serial number is wrapped in an ASN.1 INTEGER.
		this(DName.getInstance(cert.getIssuerX500Principal()), new INTEGER(cert
				.getSerialNumber()));
	}

	public DName getIssuer() {
		return issuer;
	}

	public INTEGER getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Equal when the DER encodings of the issuers and the serial numbers match.
	 */
	public boolean equals(Object obj) {
		// Any other type, including null, returns false before any field is read.
		if (!(obj instanceof CMSIssuerAndSerialNumber))
			return false;
		CMSIssuerAndSerialNumber other = (CMSIssuerAndSerialNumber) obj;
		return issuer.equals(other.getIssuer())
				&& serialNumber.equals(other.getSerialNumber());
	}

	/**
	 * Hashing only the serial number stays consistent with equals, since equal objects have equal
	 * serial numbers. Objects with the same serial number but different issuers simply share a
	 * bucket.
	 */
	public int hashCode() {
		return serialNumber.hashCode();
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
		sequence.addElement(issuer);
		sequence.addElement(serialNumber);
		sequence.encode(tag, ostream);
	}

	public static Template getTemplate() {
		return templateInstance;
	}

	private static Template templateInstance = new Template();

	public static class Template implements ASN1Template {
		private SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(Name.getTemplate());
			seqt.addElement(INTEGER.getTemplate());
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		/**
		 * implicitTag lets the value be read under a context tag, as in the S/MIME encryption key
		 * preference.
		 */
		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);

			return new CMSIssuerAndSerialNumber(new DName((Name) seq.elementAt(0)),
					(INTEGER) seq.elementAt(1));
		}
	}
}
