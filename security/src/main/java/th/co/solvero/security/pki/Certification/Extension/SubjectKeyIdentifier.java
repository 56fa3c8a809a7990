package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertExtension;
import th.co.solvero.security.pki.OIDs;

/**
 * Subject key identifier extension. The key identifier is stored as a generic
 * OctetString extension value.
 * 
 * <p>
 * <b>ASN.1 Definition: </b>
 * 
 * <pre>
 * id-ce-subjectKeyIdentifier OBJECT IDENTIFIER ::=  { id-ce 14 }			
 * subjectKeyIdentifier EXTENSION ::= {
 * 		SYNTAX KeyIdentifier			
 * 		IDENTIFIED BY id-ce-subjectKeyIdentifier }
 * 			
 * KeyIdentifier ::= OCTET STRING
 * 
 * 		Please refer to RFC 3280 for more information.
 * 
 * </pre>
 */
public class SubjectKeyIdentifier extends CertExtension implements ASN1Value {

	/** Object Identifier */
	private static String OID = OIDs.ceSubjectKeyIdentifier;
	/** Criticailty policy */
	private static boolean critical = false;

	/**
	 * Constructor with byte array value
	 * 
	 * @throws ASN1Exception
	 */
	public SubjectKeyIdentifier(byte[] bytes) throws ASN1Exception {
		// OID and criticality are class-wide, so every instance is a non-critical extension under
		// the subject key identifier OID.
		super(OID, critical, bytes);
	}

	/**
	 * Check if current extension is represent the same OID.
	 */
	public static boolean isMe(String oid) {
		return OID.equals(oid);
	}

	/**
	 * Get Extension data as String
	 */
	public String getData() throws ASN1Exception {
		// The raw value bytes are turned into text with the platform default charset.
		return new String(getValue());
	}

	// --------------- ASN.1 Encoding --------------------- //
	/**
	 * tag value for Octet String
	 */
	public static final Tag TAG = OCTET_STRING.TAG;

	// -------------------------------------------------------------------------
	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/**
	 * Only the stored OCTET STRING value is written, under the given tag in place of its own
	 * universal tag.
	 */
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		OCTET_STRING content = getExtnValue();
		content.encode(implicit, ostream);
	}

	/*
	 * Template class for SubjectKeyIdentifier extension
	 */
	public static class Template implements ASN1Template {

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			// The content is always read as a universal OCTET STRING, whatever implicit tag is
			// passed in.
			OCTET_STRING content = (OCTET_STRING) OCTET_STRING.getTemplate()
					.decode(istream);
			// Re-encoding hands the constructor the full DER octet string, not just the identifier
			// bytes; a 20-byte identifier becomes 22 bytes, with tag 0x04 and length 0x14 in
			// front.
			byte[] value = ASN1Util.encode(content);
			try {
				return new SubjectKeyIdentifier(value);
			} catch (ASN1Exception e) {
				// Constructor failures surface as a BER decoding error, so callers handle a single
				// decode exception type.
				throw new InvalidBERException(e.getMessage());
			}
		}
	}
}
