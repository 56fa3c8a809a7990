package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.x.CRL.CRLReason;

/**
 * X509 IN ASN.1 FORMAT RevokedInfo ::= SEQUENCE { revocationTime
 * GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }
 * 
 */
public class XRevokedInfo implements ASN1Value {

	/**
	 * RevokedInfo ::= SEQUENCE { Time at which this certificate was revoked<br>
	 * -------------- revocationTime GeneralizedTime<br>
	 * <br>
	 * 
	 */
	private GeneralizedTime revTime;

	/**
	 * revocationReason [0] EXPLICIT CRLReason OPTIONAL } CRLReason ::=
	 * ENUMERATED { unspecified (0), -- this reason may be used instead of
	 * leaving out -- the extension for crlEntry apps keyCompromise (1),
	 * -- which is clearly not the same as using 0 ... }<br>
	 * <br>
	 * 
	 */
	private CRLReason reason;

	/**
	 * Only used so decoding can build instances through the package constructor.
	 */
	private XRevokedInfo() {
	}

	/**
	 * X509 IN ASN.1 FORMAT RevokedInfo ::= SEQUENCE { revocationTime
	 * GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }<br>
	 * <br>
	 * 
	 * @param time revocationTime
	 * 
	 * @param reason revocationReason
	 */
	XRevokedInfo(GeneralizedTime time, CRLReason reason) {
		// The reason may be null. Decoding passes null when revocationReason is absent.
		this.revTime = time;
		this.reason = reason;
	}

	/**
	 * X509 IN ASN.1 FORMAT RevokedInfo ::= SEQUENCE { revocationTime
	 * GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }<br>
	 * <br>
	 * 
	 * @param revokedTime revocationTime
	 * @param reasonCode Reason Code
	 */
	public XRevokedInfo(Date revokedTime, int reasonCode)
			throws IOException {
		// The reason code is wrapped in a CRLReason, so the revocationReason field is always
		// present for instances built this way.
		this(new GeneralizedTime(revokedTime),
				new CRLReason(reasonCode));
	}

	/**
	 * Needs a reason. On an instance decoded without revocationReason this throws
	 * NullPointerException.
	 */
	public String getReason() {
		return reason.getReasonText();
	}

	public Date getRevokedTime() {
		return revTime.toDate();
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
		seq.addElement(this.revTime);
		// A null reason omits the optional [0] revocationReason field.
		if (reason != null) {
			seq.addElement(new EXPLICIT(new Tag(0), reason));
		}
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		public Template() {
			EXPLICIT.Template tmpl = EXPLICIT.getTemplate(new Tag(0),
					CRLReason.getTemplate());
			seqt = SEQUENCE.getTemplate();
			seqt.addElement(GeneralizedTime.getTemplate());
			// Element order fixes the decode indexes: 0 is revocationTime, 1 is the optional [0]
			// reason.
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
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			CRLReason rs = null;
			// An absent optional element decodes as null, which leaves the reason null.
			if (seq.elementAt(1) != null) {
				EXPLICIT exp = (EXPLICIT) seq.elementAt(1);
				rs = (CRLReason) exp.getContent();
			}
			return new XRevokedInfo((GeneralizedTime) seq.elementAt(0), rs);
		}
	}
}
