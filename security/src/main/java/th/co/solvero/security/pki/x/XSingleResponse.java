/*
 * Models one status entry: a SEQUENCE of certificate ID, certificate status, a required
 * GeneralizedTime update time, an optional [0] EXPLICIT next-update time and an optional [1]
 * EXPLICIT list of extensions. Template decodes that layout into the package-private constructor,
 * unwrapping the explicit tags, and encode writes it back, omitting each optional part when it is
 * null or, for extensions, empty. The getters expose status and times, with times given as epoch
 * milliseconds.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

public class XSingleResponse implements ASN1Value {

	private XCertID certId;
	private XCertStatus certStatus;
	private GeneralizedTime thisUpdate;
	private GeneralizedTime nextUpdate;
	/**
	 * Decoding supplies an empty SEQUENCE when no extensions are present, but the constructor may
	 * also receive null, which encode tolerates.
	 */
	private SEQUENCE exts = new SEQUENCE();

	private XSingleResponse() {
	}

	XSingleResponse(XCertID certId, XCertStatus certStatus,
			GeneralizedTime thisUpdate, GeneralizedTime nextUpdate,
			SEQUENCE seqExt) {
		this.certId = certId;
		this.certStatus = certStatus;
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate;
		this.exts = seqExt;
	}

	public boolean getStatus() {
		return certStatus.getStatus();
	}

	public String getStatusText() {
		return certStatus.getStatusText();
	}

	/**
	 * Returns 0 when the optional [0] time was absent.
	 */
	public long getNextUpdate() {
		if (nextUpdate != null)
			return nextUpdate.toDate().getTime();
		return 0;
	}

	/**
	 * Returns 0 only when thisUpdate is null, which decoding never produces because the element is
	 * required.
	 */
	public long getUpdateTime() {
		if (thisUpdate != null)
			return thisUpdate.toDate().getTime();
		return 0;
	}

	public XCertID getCertId() {
		return certId;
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
		seq.addElement(certId);
		seq.addElement(certStatus);
		seq.addElement(thisUpdate);
		if (nextUpdate != null)
			seq.addElement(new EXPLICIT(new Tag(0), nextUpdate));
		if (exts != null && exts.size() > 0)
			seq.addElement(new EXPLICIT(new Tag(1), exts));
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		public Template() {

			SEQUENCE.OF_Template est = new SEQUENCE.OF_Template(
					Extension.getTemplate());

			seqt = SEQUENCE.getTemplate();
			seqt.addElement(new XCertID.Template());
			seqt.addElement(new XCertStatus.Template());
			seqt.addElement(GeneralizedTime.getTemplate());
			seqt.addOptionalElement(EXPLICIT.getTemplate(new Tag(0),
					GeneralizedTime.getTemplate()));
			seqt.addOptionalElement(EXPLICIT.getTemplate(new Tag(1), est));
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
			GeneralizedTime gt = null;
			// Indexes 3 and 4 follow the template order; an absent optional element decodes as
			// null, so gt stays null and rl stays an empty SEQUENCE.
			if (seq.elementAt(3) != null) {
				EXPLICIT exp = (EXPLICIT) seq.elementAt(3);
				gt = (GeneralizedTime) exp.getContent();
			}
			SEQUENCE rl = new SEQUENCE();
			if (seq.elementAt(4) != null) {
				EXPLICIT exp = (EXPLICIT) seq.elementAt(4);
				rl = (SEQUENCE) exp.getContent();
			}
			return new XSingleResponse((XCertID) seq.elementAt(0),
					(XCertStatus) seq.elementAt(1),
					(GeneralizedTime) seq.elementAt(2), gt, rl);
		}
	}

}
