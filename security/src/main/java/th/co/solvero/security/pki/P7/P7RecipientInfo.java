package th.co.solvero.security.pki.P7;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.CMS.CMSCertIdentifier;
import th.co.solvero.security.pki.CMS.CMSIssuerAndSerialNumber;
import th.co.solvero.security.pki.CMS.CMSRecipientInfo;

/**
 * PKCS#7 RecipientInfo: a CMS key transport recipient (version 0) named by issuer and serial
 * number.
 */
public class P7RecipientInfo extends CMSRecipientInfo {

	public P7RecipientInfo(P7IssuerAndSerialNumber issuerAndSerialNumber,
			AlgorithmIdentifier keyEncryptionAlgorithm, byte[] encryptedKey) {
		super(CMSCertIdentifier.createInstance(issuerAndSerialNumber),
				keyEncryptionAlgorithm, encryptedKey);
	}

	/**
	 * P7EnvelopedData.Template uses this to copy a decoded CMS recipient, keeping its identifier
	 * as decoded.
	 */
	P7RecipientInfo(CMSRecipientInfo rcpInfo) {
		super(rcpInfo.getRecipientIdentifier(), rcpInfo
				.getKeyEncryptionAlgorithmID(), rcpInfo.getEncryptedKeyByte());
	}

	/**
	 * Null when the recipient is named by a subject key identifier.
	 */
	public P7IssuerAndSerialNumber getissuerAndSerialNumber() {
		CMSIssuerAndSerialNumber ias = getRecipientIdentifier()
				.getIssuerAndSerialNumber();
		if (ias == null)
			return null;
		// Each call builds a new P7IssuerAndSerialNumber from the stored issuer and serial.
		return new P7IssuerAndSerialNumber(ias.getIssuer(), ias.getSerialNumber());
	}
}
