package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.OIDs;

/**
 * X509 IN ASN.1 FORMAT ResponseBytes ::= SEQUENCE { responseType OBJECT
 * IDENTIFIER, response OCTET STRING } whereas response holds the encoded
 * response of that type, e.g. BasicOCSPResponse for id-pkix-ocsp-basic.
 * 
 */
public class XResponseBytes implements ASN1Value {

	private OBJECT_IDENTIFIER responseType;
	private OCTET_STRING response;

	/**
	 * Used by decoding.
	 */
	XResponseBytes(OBJECT_IDENTIFIER responseType, OCTET_STRING response) {
		// There is no public constructor, so instances come only from package code such as the
		// Template.
		this.responseType = responseType;
		this.response = response;
	}

	/**
	 * The response type as dotted text.
	 */
	public String getOID() {
		return OIDs.fromLongs(responseType.getNumbers());
	}

	/**
	 * The encoded response, to be decoded by the type that getOID names.
	 */
	public byte[] getContent() {
		return response.toByteArray();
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
		// Type comes first, then the response. The Template reads them back at positions 0 and 1.
		seq.addElement(responseType);
		seq.addElement(response);
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		public Template() {
			seqt = SEQUENCE.getTemplate();
			seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
			seqt.addElement(OCTET_STRING.getTemplate());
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
			// Both elements are required, so neither cast sees null. The response bytes are kept
			// undecoded here.
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			return new XResponseBytes((OBJECT_IDENTIFIER) seq.elementAt(0),
					(OCTET_STRING) seq.elementAt(1));
		}
	}
}
