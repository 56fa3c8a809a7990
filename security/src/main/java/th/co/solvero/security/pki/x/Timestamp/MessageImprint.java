/*
 * Holds a hash algorithm identifier and the digest it produced as an ASN.1 SEQUENCE of
 * AlgorithmIdentifier then OCTET STRING, encoded and decoded through the JSS ASN.1 classes. The
 * public constructors take either an AlgorithmProfile, whose OID string is used, or a dotted OID
 * string, and wrap the digest bytes in an OCTET STRING. The Template decodes both required
 * elements and hands them to the private constructor. getOID turns the stored identifier back into
 * a string through OIDs.fromLongs.
 */
package th.co.solvero.security.pki.x.Timestamp;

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
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.OIDs;

public class MessageImprint implements ASN1Value {

	private AlgorithmIdentifier hashAlgo;
	private OCTET_STRING hashMsg;

	public MessageImprint(AlgorithmProfile alg, byte[] digest)
			throws InvalidBERException {
		this(alg.getOID(), digest);
	}

	/**
	 * The AlgorithmIdentifier is built from the OID alone, with no parameters passed.
	 */
	public MessageImprint(String oid, byte[] digest)
			throws InvalidBERException {
		this(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(oid)), new OCTET_STRING(digest));

	}

	private MessageImprint(AlgorithmIdentifier oid, OCTET_STRING hashMsg)
			throws InvalidBERException {
		this.hashAlgo = oid;
		this.hashMsg = hashMsg;

	}

	public byte[] getDigest() throws InvalidBERException {
		return hashMsg.toByteArray();
	}
	
	public String getOID() {
		return OIDs.fromLongs(this.hashAlgo.getOID().getNumbers());
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/**
	 * The algorithm goes first and the digest second, matching the Template, so decode can cast
	 * slot 0 and slot 1 directly.
	 */
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(hashAlgo);
		seq.addElement(hashMsg);
		seq.encode(implicit, ostream);
	}

	public static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	private static final Template TEMPLATE = new Template();

	public static Template getTemplate() {
		return TEMPLATE;
	}

	public static class Template implements ASN1Template {

		private SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addElement(OCTET_STRING.getTemplate());
		}

		public boolean tagMatch(Tag t) {
			return TAG.equals(t);
		}

		@SuppressWarnings("unchecked")
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		@SuppressWarnings("unchecked")
		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			// Both elements are required by the template, so input missing either one fails in
			// seqt.decode before these casts run.
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			return new MessageImprint (
					(AlgorithmIdentifier) seq.elementAt(0),  
					(OCTET_STRING) seq.elementAt(1) );

		}
	}
}
