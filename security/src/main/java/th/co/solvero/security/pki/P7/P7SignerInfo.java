package th.co.solvero.security.pki.P7;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.CMS.CMSCertIdentifier;
import th.co.solvero.security.pki.CMS.CMSSignerInfo;

/**
 * PKCS#7 SignerInfo: a CMS SignerInfo (version 1) whose signer is named by issuer and serial
 * number.
 */
public class P7SignerInfo extends CMSSignerInfo {

	/**
	 * No signed or unsigned attributes.
	 */
	public P7SignerInfo(P7IssuerAndSerialNumber issuerAndSerialNumber,
			AlgorithmIdentifier digestAlgorithm,
			AlgorithmIdentifier digestEncryptionAlgorithm, byte[] signature) {
		// With null signed attributes the signature covers the content directly, which is the case
		// CMSPackager.signatureVerify handles without a digest check.
		super(CMSCertIdentifier.createInstance(issuerAndSerialNumber),
				digestAlgorithm, null, digestEncryptionAlgorithm, signature, null);
	}

	/**
	 * Copies every field of a decoded CMS SignerInfo, the attributes included.
	 */
	private P7SignerInfo(CMSSignerInfo signerInfo) {
		super(signerInfo.getSignerIdentifier(), signerInfo
				.getDigestAlgorithmIdentifier(), signerInfo.getSignedAttributes(),
				signerInfo.getSignatureAlgorithmIdentifier(), signerInfo
						.getEncryptedDigest(), signerInfo.getUnsignedAttributes());
	}

	/**
	 * The signature value is the field that CMS calls the encrypted digest.
	 */
	public byte[] getDigitalSignature() {
		return getEncryptedDigest();
	}

	/**
	 * Decodes as CMS, then wraps the result in a P7SignerInfo.
	 */
	public static class Template extends CMSSignerInfo.Template {

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			return new P7SignerInfo((CMSSignerInfo) super.decode(implicitTag,
					istream));
		}
	}
}
