/*
 * Builds and parses a request body: a SEQUENCE of a [0] EXPLICIT version, an optional [1]
 * requestor name, a list of XRequest entries and an optional [2] EXPLICIT list of extensions. The
 * public constructors assemble it from a directory Name, requests and JSS extensions, wrapping the
 * name in an XGeneralName; addRequest may append more requests before encoding. Template reverses
 * encode, supplying version V1 when the version element is absent and an empty extension list when
 * none are present.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import th.co.solvero.security.pki.Certification.CertProfileException;

public class XTBSRequest implements ASN1Value {
	/**
	 * Version numbers are zero-based: V1 is encoded as 0, V2 as 1 and V3 as 2.
	 */
	public static INTEGER V1 = new INTEGER(0);
	public static INTEGER V2 = new INTEGER(1);
	public static INTEGER V3 = new INTEGER(2);

	private INTEGER version = V1;
	private XGeneralName requestorName;
	/**
	 * Both lists start empty so constructors and addRequest can append and encode can test the
	 * size of reqExts.
	 */
	private SEQUENCE reqList = new SEQUENCE();
	private SEQUENCE reqExts = new SEQUENCE();

	private XTBSRequest() {

	}

	/**
	 * Shortcut for one request with no requestor name and no extensions.
	 */
	public XTBSRequest(XRequest request) throws IOException, InvalidBERException {
		this(null, new XRequest[] { request }, null);
	}

	public XTBSRequest(Name reqName, XRequest request) throws IOException {
		this(reqName, new XRequest[] { request }, null);
	}

	/**
	 * requests must be non-null because its length is read directly; a null name or extension
	 * array simply leaves that optional part out.
	 */
	public XTBSRequest(Name requestName, XRequest[] requests, Extension[] requestExtensions) throws IOException {
		if (requestName != null) {
			this.requestorName = new XGeneralName();
			requestorName.setDirectoryName(requestName);
		}
		for (int i = 0; i < requests.length; i++)
			reqList.addElement(requests[i]);

		if (requestExtensions != null) {
			for (int i = 0; i < requestExtensions.length; i++)
				reqExts.addElement(requestExtensions[i]);
		}
	}

	XTBSRequest(INTEGER ver, XGeneralName name, SEQUENCE reqList, SEQUENCE extns) {
		this.version = ver;
		this.requestorName = name;
		this.reqList = reqList;
		this.reqExts = extns;
	}

	/**
	 * Returns a new array on each call holding the stored Extension objects themselves; an empty
	 * list gives a zero-length array.
	 */
	public Extension[] getExtensions() throws IOException, CertificateException, CertProfileException {
		Extension[] es = new Extension[reqExts.size()];
		for (int i = 0; i < reqExts.size(); i++) {

			es[i] = (Extension) reqExts.elementAt(i);
		}
		return es;
	}

	public XRequest[] getRequests() throws IOException, CertificateException, CertProfileException {
		XRequest[] es = new XRequest[reqList.size()];
		for (int i = 0; i < reqList.size(); i++)
			es[i] = (XRequest) reqList.elementAt(i);
		return es;
	}

	public void addRequest(XRequest req) {
		reqList.addElement(req);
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
		// The version is written in every encoding, including the default V1.
		seq.addElement(new EXPLICIT(new Tag(0), version));
		if (requestorName != null)
			seq.addElement(new EXPLICIT(new Tag(1), requestorName));
		seq.addElement(reqList);
		if (reqExts.size() > 0)
			seq.addElement(new EXPLICIT(new Tag(2), reqExts));
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt;

		public Template() {

			EXPLICIT.Template versionTemp = EXPLICIT.getTemplate(new Tag(0), INTEGER.getTemplate());
			EXPLICIT defVersion = new EXPLICIT(new Tag(0), V1);

			SEQUENCE.OF_Template est = new SEQUENCE.OF_Template(Extension.getTemplate());

			seqt = SEQUENCE.getTemplate();
			// The default value is used when the [0] element is missing, which keeps elementAt(0)
			// non-null for the cast in decode.
			seqt.addElement(versionTemp, defVersion);
			// XGeneralName's template reads the [1] wrapper itself, as TimestampTokenInfo's tsa [0] does.
			seqt.addOptionalElement(new Tag(1), XGeneralName.getTemplate());
			seqt.addElement(new SEQUENCE.OF_Template(new XRequest.Template()));
			seqt.addOptionalElement(EXPLICIT.getTemplate(new Tag(2), est));
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicit, InputStream istream) throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);
			XGeneralName gn = null;
			if (seq.elementAt(1) != null) {
				gn = (XGeneralName) seq.elementAt(1);
			}
			SEQUENCE rl = new SEQUENCE();
			// Index 3 is the [2] extensions wrapper; its content replaces the empty SEQUENCE only
			// when present.
			if (seq.elementAt(3) != null) {
				EXPLICIT exp = (EXPLICIT) seq.elementAt(3);
				rl = (SEQUENCE) exp.getContent();
			}
			return new XTBSRequest((INTEGER) ((EXPLICIT) seq.elementAt(0)).getContent(), gn, (SEQUENCE) seq.elementAt(2), rl);
		}
	}
}
