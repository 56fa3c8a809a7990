/*
 * Gives PKCS#7 code its own type for the encrypted content of an enveloped message, passing the
 * content type, algorithm and ciphertext unchanged to CMSEncryptedContentInfo.
 */
package th.co.solvero.security.pki.P7;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.CMS.CMSEncryptedContentInfo;

/**
 * PKCS#7 EncryptedContentInfo, the same structure as in CMS.
 */
public class P7EncryptedContentInfo extends CMSEncryptedContentInfo {

	public P7EncryptedContentInfo(OBJECT_IDENTIFIER contentType,
			AlgorithmIdentifier contentEncryptionAlgorithm, byte[] cipherText) {
		super(contentType, contentEncryptionAlgorithm, cipherText);
	}
}
