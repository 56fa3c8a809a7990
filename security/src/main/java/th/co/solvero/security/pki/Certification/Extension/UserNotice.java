package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.x.DisplayText;

/**
 * Utility class for UserNotice
 * 
 * <p>
 * <b>ASN.1 Definition: </b>
 * 
 * <pre>
 * UserNotice ::= 	SEQUENCE {
 * 					noticeRef        NoticeReference OPTIONAL,
 * 					explicitText     DisplayText OPTIONAL}
 * 
 * 			NoticeReference ::= SEQUENCE {
 * 					organization     DisplayText,
 * 					noticeNumbers    SEQUENCE OF INTEGER }
 * 
 * 			DisplayText ::= CHOICE {
 * 					visibleString    VisibleString  (SIZE (1..200)),
 * 					bmpString        BMPString      (SIZE (1..200)),
 * 					utf8String       UTF8String     (SIZE (1..200)) }
 * </pre>
 */
public class UserNotice implements ASN1Value {

	private DisplayText explicitText;
	private NoticeReference noticeRef;

	/**
	 * Constructor
	 */
	protected UserNotice(DisplayText text, NoticeReference ref) {
		// Either argument may be null, because both fields are optional in the ASN.1 definition.
		explicitText = text;
		noticeRef = ref;
	}

	// ------------------ public access methods -----------//
	/**
	 * Generate the userNotice data in user-presentable form.
	 */
	public String getData() throws InvalidBERException {
		// Each present part is appended with no separator between them; with neither part the
		// result is an empty string.
		StringWriter sw = new StringWriter();
		if (explicitText != null)
			sw.write("Notice text :" + explicitText.getData());
		if (noticeRef != null)
			sw.write("Refernce text :" + noticeRef.getData());
		return sw.toString();
	}

	// --------------- ASN.1 Encoding --------------------- //
	/** ANS.1 Encodging */
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/** ANS.1 Encodging */
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		// Element order has to follow the template: noticeRef first, then explicitText.
		seq.addElement(noticeRef);
		seq.addElement(explicitText);
		seq.encode(implicit, ostream);
	}

	/** Universal TAG */
	public static final Tag TAG = SEQUENCE.TAG;

	/** Tag getter */
	public Tag getTag() {
		return TAG;
	}

	/** Singleton template instance */
	private static final Template TEMPLATE = new Template();

	/** Template getter */
	public static Template getTemplate() {
		return TEMPLATE;
	}

	/*
	 * Template class
	 */
	public static class Template implements ASN1Template {

		/**
		 * Sequence template
		 */
		private SEQUENCE.Template seqt;

		/** Create ASN.1 sequence Template */
		public Template() {
			seqt = new SEQUENCE.Template();
			// The order of these calls fixes the decoded positions: index 0 is noticeRef and index
			// 1 is explicitText. An absent element leaves null at its index.
			seqt.addOptionalElement(NoticeReference.getTemplate());
			seqt.addOptionalElement(DisplayText.getTemplate());
		}

		public boolean tagMatch(Tag t) {
			return TAG.equals(t);
		}

		/** ANS.1 decodding from input stream */
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		/** ANS.1 decodding from input stream */
		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			// The constructor takes the text first, so the indexes appear in reverse of the
			// sequence order.
			return new UserNotice(
					(DisplayText) (seq.elementAt(1)), 
					(NoticeReference) (seq
							.elementAt(0)));
		}
	}
}
