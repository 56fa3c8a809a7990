/*
 * Wraps a single ASN.1 time, either UTCTime or GeneralizedTime, and passes tagging and encoding
 * straight to it, so the encoded form is the chosen time type itself rather than a wrapper. Values
 * built from a Calendar are always UTCTime, while the shared Template accepts either type when
 * decoding.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.TimeBase;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.util.Assert;

public class XSigningTime implements ASN1Value {

	/**
	 * Shared by every getText call; SimpleDateFormat uses the JVM default time zone unless one is
	 * set on it.
	 */
	public static DateFormat DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
	private TimeBase asn1Time;

	private XSigningTime() {
	}

	public XSigningTime(TimeBase t) {
		asn1Time = t;
	}

	public XSigningTime(Calendar calDate) {
		asn1Time = new UTCTime(calDate.getTime());
	}

	public Date getDate() {
		return asn1Time.toDate();
	}

	public String getText() {
		return DATE_FORMAT.format(getDate());
	}

	public byte[] getData() {
		return ASN1Util.encode(asn1Time);
	}

	/**
	 * The tag comes from the wrapped time, so it differs between UTCTime and GeneralizedTime
	 * values.
	 */
	public Tag getTag() {
		return asn1Time.getTag();
	}

	public void encode(OutputStream ostream) throws IOException {
		asn1Time.encode(ostream);
	}

	public void encode(Tag implicitTag, OutputStream ostream)
			throws IOException {
		asn1Time.encode(implicitTag, ostream);
	}

	public static Template getTemplate() {
		return templateInstance;
	}

	private static final Template templateInstance = new Template();

	public static class Template implements ASN1Template {

		private CHOICE.Template choicet;

		public Template() {
			choicet = new CHOICE.Template();
			choicet.addElement(UTCTime.getTemplate());
			choicet.addElement(GeneralizedTime.getTemplate());
		}

		public boolean tagMatch(Tag tag) {
			return choicet.tagMatch(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			CHOICE choice = (CHOICE) choicet.decode(istream);
			return new XSigningTime((TimeBase) choice.getValue());
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			// The implicit tag is only checked against the two choice tags; decoding then proceeds
			// untagged, since the CHOICE reads the time's own tag.
			Assert._assert(tagMatch(implicitTag));

			return decode(istream);
		}

	}
}
