/*
 * Models a timestamp request as an ASN.1 SEQUENCE of version, message imprint, optional policy
 * OID, optional nonce, certificate-request flag and optional [0]-tagged extensions, and lets it
 * travel as a PKIDataPackage. Callers build a request from a digest, its AlgorithmProfile and a
 * nonce, adjust it with the setters, then write it as raw DER or, for PEM, as Base64 of that DER.
 * The shared Template parses DER back into an instance through the private constructor. Each
 * instance starts with a TSQTrnsHeader, which setHeader replaces and setTrnsHeader updates.
 */
package th.co.solvero.security.pki.x.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.utils.Base64OutputStream;

public class TimestampRequestInfo implements ASN1Value, PKIDataPackage {

	/**
	 * Requests built by the public constructors carry version 1, while decoded requests keep the
	 * version they were read with.
	 */
	public static final INTEGER VERSION = new INTEGER(1L);

	private INTEGER version;
	private MessageImprint msgImprint;
	private OBJECT_IDENTIFIER reqPolicy;
	private INTEGER nonce;
	private BOOLEAN certReq;
	/**
	 * Null when no extensions were given, and encode then leaves the [0] element out.
	 */
	private SEQUENCE exts;

	private PKITrnsHeader header = new TSQTrnsHeader();

	public TimestampRequestInfo(String oid,
			byte[] digest, AlgorithmProfile digestAlgo, BigInteger nonce,
			boolean reqTimestampCert)
			throws InvalidBERException {
	this(oid,
				digest, digestAlgo, nonce, 
				reqTimestampCert, null);
	}

	public TimestampRequestInfo(byte[] digest,
			AlgorithmProfile digestAlgo, BigInteger nonce,
			boolean reqTimestampCert)
			throws InvalidBERException {
		
		this(null,
				digest, digestAlgo, nonce, 
				reqTimestampCert, null);
	}
	
	/**
	 * reqPolicy stays null when oid is null, which drops that element from the encoding;
	 * certificateExtensions may also be null.
	 */
	public TimestampRequestInfo(String oid,
			byte[] digest, AlgorithmProfile digestAlgo, BigInteger nonce,
			boolean reqTimestampCert, SEQUENCE certificateExtensions)
			throws InvalidBERException {
		this.version = VERSION; 
		if (oid != null)
			this.reqPolicy = new OBJECT_IDENTIFIER(oid);
		this.msgImprint = new MessageImprint(digestAlgo, digest);
		this.nonce = new INTEGER(nonce);
		this.certReq = new BOOLEAN(reqTimestampCert);
		this.exts = certificateExtensions;
	}

	private TimestampRequestInfo(INTEGER v, MessageImprint mi,
			OBJECT_IDENTIFIER rp, INTEGER n, BOOLEAN cr, SEQUENCE exts)
			throws InvalidBERException {
		

		version = v;
		msgImprint = mi;
		reqPolicy = rp;
		nonce = n;
		certReq = cr;
		this.exts = exts;
	}

	public byte[] getDigest() throws InvalidBERException {
		return msgImprint.getDigest();
	}

	public String getDigestAlgoOID() {
		return msgImprint.getOID();
	}

	/**
	 * Expects a nonce to be present, which is not the case after setNonce(null) or after decoding
	 * a request without one; abs() returns a negative stored nonce as positive.
	 */
	public BigInteger getNonce() {
		return this.nonce.abs();
	}

	public void setTSAPolicyOID(String oid) {
		this.reqPolicy = new OBJECT_IDENTIFIER(oid);
	}

	public void setCertRequest(boolean is) {
		this.certReq = new BOOLEAN(is);
	}

	/**
	 * The string is read as a decimal number, for example "12345". Null removes the nonce, so
	 * encode omits it.
	 */
	public void setNonce(String tbnonce) {
		if (tbnonce != null)
			this.nonce = new INTEGER(tbnonce);
		else
			this.nonce = null;
	}

	@Override
	public void decode(InputStream in, TransportEncodeFormat format)
			throws IOException {
		// Not supported; the stream is left untouched.
	}

	@Override
	public void encode(OutputStream out, TransportEncodeFormat format)
			throws IOException {
		byte[] prefix = {0x3c, 0x3c};
		byte[] suffix = {0x3e, 0x3e};
		
		// For PEM, the DER bytes pass through a Base64OutputStream wrapped around a PrintStream on
		// out. b64Out is flushed but not closed, which leaves out open for the caller.
		if (format.equals(TransportEncodeFormat.PEM)) {
			PrintStream ps = new PrintStream(out); 
			Base64OutputStream b64Out = new Base64OutputStream(ps, 16);

			this.encode(b64Out);
			b64Out.flush();

		} else {

			// Any format other than PEM writes plain DER straight to out.
			this.encode(out);

			
		}
	}

	@Override
	public PKITrnsHeader getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(PKITrnsHeader header) {
		this.header = header;
	}

	@Override
	public void setTrnsHeader(TransportHeader trnsHeader) {
		// Delegates to whichever header is current, so an earlier setHeader call decides which
		// object receives these values.
		this.header.set(trnsHeader);;
	}
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/**
	 * Optional parts are added only when non-null, so a request holds 3 to 6 elements. certReq is
	 * added unconditionally, even when false.
	 */
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(version);
		seq.addElement(msgImprint);
		if (this.reqPolicy != null)
			seq.addElement(this.reqPolicy);
		if (this.nonce != null)
			seq.addElement(this.nonce);
		seq.addElement(this.certReq);
		if (this.exts != null)
			seq.addElement(new Tag(0L), this.exts);			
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

		/**
		 * reqPolicy and nonce are both untagged optional parts, told apart by type (OBJECT
		 * IDENTIFIER versus INTEGER). certReq defaults to FALSE when absent, and the extensions
		 * are a SEQUENCE OF Extension under implicit context tag [0].
		 */
		public Template() {
			seqt.addElement(INTEGER.getTemplate());
			seqt.addElement(MessageImprint.getTemplate()); 
			seqt.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
			seqt.addOptionalElement(INTEGER.getTemplate());
			seqt.addElement(BOOLEAN.getTemplate(),	new BOOLEAN(false));
			seqt.addOptionalElement(new Tag(0L), new SEQUENCE.OF_Template(Extension.getTemplate()));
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
			// Slots follow the template order, so slot 2 is the policy, slot 3 the nonce and slot
			// 5 the extensions, each null when absent. Slot 4 holds the BOOLEAN, filled with the
			// FALSE default when the input omits it.
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			OBJECT_IDENTIFIER oid = null;
			if (seq.elementAt(2) != null)
					oid = (OBJECT_IDENTIFIER) seq.elementAt(2);
			INTEGER n = null;;
			if (seq.elementAt(3) != null)
				n = (INTEGER) seq.elementAt(3);
			SEQUENCE s = null;
			if (seq.elementAt(5) != null)
				s = (SEQUENCE) seq.elementAt(5);
			return new TimestampRequestInfo (
					(INTEGER) seq.elementAt(0), 
					(MessageImprint) seq.elementAt(1), 
					oid, 
					n, 
					(BOOLEAN) seq.elementAt(4), 
					s 	);
		}
	}

}
