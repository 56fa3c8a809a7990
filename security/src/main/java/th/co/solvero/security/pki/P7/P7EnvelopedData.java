/*
 * Builds and decodes PKCS#7 enveloped data on top of the CMS class. The constructor only takes a
 * P7EncryptedContentInfo, which is what lets getEncryptedContentInfo narrow its result by casting.
 * The Template rebuilds each decoded part into its P7 class, so that cast also holds for decoded
 * values.
 */
package th.co.solvero.security.pki.P7;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.CMS.CMSEncryptedContentInfo;
import th.co.solvero.security.pki.CMS.CMSEnvelopedData;
import th.co.solvero.security.pki.CMS.CMSRecipientInfo;

/**
 * PKCS#7 EnvelopedData: a CMS EnvelopedData whose recipients are P7RecipientInfo, so the
 * version is 0.
 */
public class P7EnvelopedData extends CMSEnvelopedData {

	public P7EnvelopedData(SET recipientInfos,
			P7EncryptedContentInfo encryptedContentInfo) {
		super(recipientInfos, encryptedContentInfo);
	}

	/**
	 * The cast relies on the stored value being a P7EncryptedContentInfo. Both the public
	 * constructor and the Template make sure of this.
	 */
	public P7EncryptedContentInfo getEncryptedContentInfo() {
		return (P7EncryptedContentInfo) super.getEncryptedContentInfo();
	}

	/**
	 * Decodes as CMS, then turns the recipients and the encrypted content into their P7 classes.
	 */
	public static class Template extends CMSEnvelopedData.Template {

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			CMSEnvelopedData envData = (CMSEnvelopedData) super.decode(implicitTag,
					istream);

			// Copies each recipient into a new SET in the decoded order, wrapping it as a
			// P7RecipientInfo. An empty recipient set gives an empty SET.
			SET rcps = new SET();
			for (int i = 0; i < envData.getRecipientInfos().size(); i++)
				rcps.addElement(new P7RecipientInfo((CMSRecipientInfo) envData
						.getRecipientInfos().elementAt(i)));
			CMSEncryptedContentInfo encInfo = envData.getEncryptedContentInfo();
			// The encrypted content is rebuilt from its three parts rather than cast, so
			// getEncryptedContentInfo can cast a decoded value.
			return new P7EnvelopedData(rcps, new P7EncryptedContentInfo(encInfo
					.getContentType(), encInfo.getContentEncryptionAlgorithm(),
					encInfo.getCipherText()));
		}
	}
}
