/*
 * Models an ASN.1 SEQUENCE of three INTEGERs (seconds, then millis under context tag [0], then
 * micros under context tag [1]) and converts it to and from DER with the JSS ASN.1 classes.
 * Callers build an instance from BigIntegers and encode it, or read one through the shared
 * Template, whose decode passes the parsed parts to the private constructor. The getters return
 * each stored value as a non-negative BigInteger, or null for a part that was absent.
 */
package th.co.solvero.security.pki.x.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class Accuracy implements ASN1Value {

	/**
	 * After decoding, any of these three may be null, because the template marks each one as
	 * optional.
	 */
	private INTEGER seconds;
	private INTEGER millis;
	private INTEGER micros;
	
	public Accuracy(BigInteger s, BigInteger ml, BigInteger mc ) throws InvalidBERException {
		seconds = new INTEGER(s);
		millis = new INTEGER(ml);
		micros = new INTEGER(mc);
	}
	
	private Accuracy(INTEGER s, INTEGER ml, INTEGER mc ) throws InvalidBERException {
		seconds = s;
		millis = ml;
		micros = mc;
		
	}
	
	/**
	 * abs() turns a negative stored value positive, so -5 comes back as 5.
	 */
	public BigInteger getSeconds() throws InvalidBERException {
		return seconds == null ? null : seconds.abs();
	}
	
	public BigInteger getMillis() throws InvalidBERException {
		return millis == null ? null : millis.abs();
	}
	
	public BigInteger getMicros() throws InvalidBERException {
		return micros == null ? null : micros.abs();
	}
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/**
	 * The field order and tags here must match Template's constructor, or an encoded value will
	 * not decode back into the same fields.
	 */
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(seconds);
		seq.addElement(new Tag(0L), millis);
		seq.addElement(new Tag(1L), micros);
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
			seqt.addOptionalElement(INTEGER.getTemplate());
			seqt.addOptionalElement(new Tag(0L), INTEGER.getTemplate());
			seqt.addOptionalElement(new Tag(1L), INTEGER.getTemplate());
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
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			INTEGER s = null;
			INTEGER ml = null;
			INTEGER mc = null;
			// The decoded SEQUENCE keeps one slot per template element, so positions 0 to 2 are
			// fixed and an absent optional part reads as null.
			if (seq.elementAt(0) != null)
					s = (INTEGER) seq.elementAt(0);
			if (seq.elementAt(1) != null)
				ml = (INTEGER) seq.elementAt(1);
			if (seq.elementAt(2) != null)
				mc = (INTEGER) seq.elementAt(2);
			return new Accuracy (
					s, ml, mc);
		}
	}
}
