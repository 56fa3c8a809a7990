package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

import th.co.solvero.security.pki.Certification.CertProfileException;

/**
 * X509 IN ASN.1 FORMAT ResponseData ::= SEQUENCE { version [0] EXPLICIT
 * Version DEFAULT v1, responderID ResponderID, producedAt GeneralizedTime,
 * responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT
 * Extensions OPTIONAL }<br>
 * <br>
 * Implementation of {@link ASN1Value}
 */
public class XResponseData implements ASN1Value {

	/**
	 * Version numbers are stored one below their name: v1 is 0, v2 is 1, v3 is 2.
	 */
	public static INTEGER V1 = new INTEGER(0);

	public static INTEGER V2 = new INTEGER(1);

	public static INTEGER V3 = new INTEGER(2);

	private INTEGER version = V1;

	/**
	 * ResponderID ::= CHOICE { byName [1] Name, byKey [2] KeyHash }
	 * KeyHash ::= OCTET STRING -- SHA-1 hash of response’s public key
	 */
	private XResponderID resID;
	/**
	 * GeneralizedTime   X.680<br>
	 * <br>
	 * 
	 */
	private GeneralizedTime producedTime;
	/**
	 * SingleResponse SEQUENCE<br>
	 * <br>
	 * 
	 */
	private SEQUENCE responses = new SEQUENCE();
	/**
	 * Extensions
	 */
	private SEQUENCE resExts = new SEQUENCE();

	private XResponseData() {
	}

	/**
	 * X509 IN ASN.1 FORMAT ResponseData ::= SEQUENCE { version [0] EXPLICIT
	 * Version DEFAULT v1, responderID ResponderID, producedAt GeneralizedTime,
	 * responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT
	 * Extensions OPTIONAL }<br>
	 * <br>
	 * ResponderID ::= CHOICE { responderID Name, byKey KeyHash } KeyHash ::=
	 * OCTET STRING -- SHA-1 hash of response’s public key
	 * 
	 * @param responderIDByKeyHash KeyHash as presented as above being represented in byte[]
	 * 
	 * @param responses SingleResponse
	 * 
	 * @param extensions Extensions
	 */
	public XResponseData(byte responderIDByKeyHash[], GeneralizedTime prodTime, XSingleResponse responses[], Extension[] extensions) {
		// The key hash selects the byKey [2] form of ResponderID.
		this(new XResponderID(responderIDByKeyHash), prodTime, responses, extensions);
	}

	/**
	 * X509 IN ASN.1 FORMAT ResponseData ::= SEQUENCE { version [0] EXPLICIT
	 * Version DEFAULT v1, responderID ResponderID, producedAt GeneralizedTime,
	 * responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT
	 * Extensions OPTIONAL }<br>
	 * <br>
	 * ResponderID ::= CHOICE { responderID Name, byKey KeyHash } KeyHash ::=
	 * OCTET STRING -- SHA-1 hash of response’s public key
	 * 
	 * @param responderIDByDN Directory name as presented as above
	 * 
	 * @param prodTime produceAt   GeneralizedTime
	 * 
	 * @param responses SingleResponse
	 * 
	 * @param extensions Extensions
	 */
	public XResponseData(DirectoryName responderIDByDN, GeneralizedTime prodTime, XSingleResponse responses[], Extension[] extensions) {
		this(new XResponderID(responderIDByDN), prodTime, responses, extensions);
	}

	/**
	 * X509 IN ASN.1 FORMAT ResponseData ::= SEQUENCE { version [0] EXPLICIT
	 * Version DEFAULT v1, responderID ResponderID, producedAt GeneralizedTime,
	 * responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT
	 * Extensions OPTIONAL }<br>
	 * <br>
	 * 
	 * @param resID ResponderID
	 * @param prodTime produceAt   GeneralizedTime
	 * @param responses SingleResponse
	 * @param extensions Extensions
	 */
	public XResponseData(XResponderID resID,
			GeneralizedTime prodTime, XSingleResponse responses[],
			Extension[] extensions) {
		// Public constructors always produce version v1.
		this.version = V1;
		this.resID = resID;
		this.producedTime = prodTime;
		// The responses and extensions arrays must not be null, or the loop throws
		// NullPointerException. An empty extensions array leaves resExts empty, so encode omits
		// [1].
		for (int i = 0; i < responses.length; i++) {
			this.responses.addElement(responses[i]);
		}

		for (int i = 0; i < extensions.length; i++) {
			this.resExts.addElement(extensions[i]);
		}
	}

	/**
	 * Used by decoding. The given SEQUENCE objects are kept as the live lists, not copied.
	 */
	XResponseData(INTEGER v, XResponderID resID,
			GeneralizedTime prodTime, SEQUENCE responses, SEQUENCE extns) {
		this.version = v;
		this.resID = resID;
		this.producedTime = prodTime;
		this.responses = responses;
		this.resExts = extns;
	}

	public Extension[] getExtensions() throws IOException,
			CertificateException, CertProfileException {
		Extension es[] = new Extension[resExts.size()];
		for (int i = 0; i < resExts.size(); i++)
			es[i] = (Extension) resExts.elementAt(i);
		return es;
	}

	/**
	 * Returns the SingleResponse entries in encoded order, or an empty array when there are none.
	 */
	public XSingleResponse[] getRequests() throws IOException,
			CertificateException, CertProfileException {
		XSingleResponse es[] = new XSingleResponse[responses.size()];
		for (int i = 0; i < responses.size(); i++) {
			es[i] = (XSingleResponse) responses.elementAt(i);
		}
		return es;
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
		// The version is always written, even when it equals the default v1.
		seq.addElement(new EXPLICIT(new Tag(0), version));
		seq.addElement(resID);
		seq.addElement(producedTime);
		// The responses SEQUENCE OF is written even when it has no entries.
		seq.addElement(responses);
		if (resExts.size() > 0) {
			seq.addElement(new EXPLICIT(new Tag(1), resExts));
		}
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		public Template() {
			EXPLICIT.Template versionTemp = EXPLICIT.getTemplate(
					new Tag(0), INTEGER.getTemplate());

			// This default is supplied when version is absent, so element 0 is never null and its
			// cast in decode holds.
			EXPLICIT defVersion = new EXPLICIT(new Tag(0), XResponseData.V1);

			SEQUENCE.OF_Template est = new SEQUENCE.OF_Template(Extension.getTemplate());

			seqt = SEQUENCE.getTemplate();
			// Element order fixes the decode indexes: 0 version, 1 responderID, 2 producedAt, 3
			// responses, 4 responseExtensions.
			seqt.addElement(versionTemp, defVersion);
			seqt.addElement(new XResponderID.Template());
			seqt.addElement(new GeneralizedTime.Template());
			seqt.addElement(new SEQUENCE.OF_Template(new XSingleResponse.Template()));
			
			seqt.addOptionalElement(EXPLICIT.getTemplate(new Tag(1), est));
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

			EXPLICIT vexp = (EXPLICIT) seq.elementAt(0);

			SEQUENCE rl = new SEQUENCE();
			// Absent extensions decode as null and are replaced with an empty SEQUENCE.
			if (seq.elementAt(4) != null) {
				EXPLICIT exp = (EXPLICIT) seq.elementAt(4);
				rl = (SEQUENCE) exp.getContent();
			}
			return new XResponseData(
					(INTEGER) ((EXPLICIT) seq.elementAt(0)).getContent(),
					(XResponderID) seq.elementAt(1),
					(GeneralizedTime) seq.elementAt(2),
					(SEQUENCE) seq.elementAt(3), rl);
		}
	}
}
