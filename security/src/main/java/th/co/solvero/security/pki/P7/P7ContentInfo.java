package th.co.solvero.security.pki.P7;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.CMS.CMSContentInfo;

/**
 * PKCS#7 ContentInfo, the same structure as in CMS; only the interpreted content maps to the P7
 * classes.
 */
public class P7ContentInfo extends CMSContentInfo {

	public P7ContentInfo(OBJECT_IDENTIFIER contentType, ASN1Value content) {
		super(contentType, content);
	}

	/**
	 * This re-types a decoded CMS ContentInfo so getInterpretedContent can map its content to the
	 * P7 classes.
	 */
	private P7ContentInfo(CMSContentInfo contentInfo) {
		super(contentInfo);
	}

	/**
	 * SIGNED_DATA decodes to P7SignedData and ENVELOPED_DATA to P7EnvelopedData; DATA gives the
	 * OCTET_STRING. Other types, and content that was built already typed, are returned as held.
	 */
	public ASN1Value getInterpretedContent() throws InvalidBERException {
		if (content instanceof ANY) {
			if (getContentType().equals(SIGNED_DATA))
				return ((ANY) content).decodeWith(new P7SignedData.Template());
			if (getContentType().equals(ENVELOPED_DATA))
				return ((ANY) content).decodeWith(new P7EnvelopedData.Template());
		}
		return content;
	}

	public static Template getTemplate() {
		return templateInstance;
	}

	/**
	 * One shared Template, which P7SignedData.Template also uses for its contentInfo field.
	 */
	private static Template templateInstance = new Template();

	public static class Template extends CMSContentInfo.Template {

		/**
		 * Decodes with the CMS template, then wraps the result as a P7ContentInfo.
		 */
		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			return new P7ContentInfo((CMSContentInfo) super.decode(implicitTag,
					istream));
		}
	}
}
