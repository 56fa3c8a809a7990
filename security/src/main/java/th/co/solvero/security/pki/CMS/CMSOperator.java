package th.co.solvero.security.pki.CMS;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;

import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Packaging.CMSPackager;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.RawSignerInfo;
import th.co.solvero.security.pki.x.XSigningTime;

/**
 * Signs and verifies CMS SignedData objects directly. The work is done by the CMSPackager sign and
 * verify steps, on the raw form the adapter converts to and from.
 */
public class CMSOperator extends CMSPackager {

	public CMSOperator(Room room) throws AlgorithmSupportException,
			EntryNotFoundException, SecureStoreException {
		super(room);
	}

	/**
	 * Signs data as DATA content. With keepContent false the data is left out of the result, which
	 * gives a detached signature.
	 */
	public CMSContentInfo sMimeSign(byte[] data, boolean keepContent)
			throws CMSSigningException {
		CMSSignedData signedData = new CMSSignedData();
		// The data is attached as DATA content, since signing needs it present.
		signedData.setDataContent(data);
		signedData = sMimeSign(signedData);
		// The content is removed only after signing, because signing needs it attached.
		if (!keepContent)
			signedData.purgeContentData();
		return new CMSContentInfo(CMSContentInfo.SIGNED_DATA, signedData);
	}

	/**
	 * Returns a new SignedData with one more signer, made with the default certificate and the
	 * policy's signing algorithm. The content must be attached; existing signers are kept.
	 */
	public CMSSignedData sMimeSign(CMSSignedData signedData)
			throws CMSSigningException {
		try {
			// Signing works on the raw form, and the result is converted back into a
			// CMSSignedData.
			RawSignedData rawData = adapter.getSignedData(signedData);
			sign(rawData, null);
			return adapter.getSignedData(rawData);
		} catch (Exception e) {
			// Any failure is reported with the cause's toString as the message; the cause itself
			// is not chained.
			throw new CMSSigningException(e.toString());
		}
	}

	/**
	 * Every signer must have its certificate in the SignedData. A bad signature, a missing content
	 * or no signer at all gives CMSSignatureVerifyException; a signer certificate that fails
	 * validation at the signing time gives CMSSignerInfoNotValidateException.
	 */
	public void sMimeVerify(CMSSignedData signedData)
			throws CMSSignatureVerifyException, CMSSignerInfoNotValidateException {
		// A detached signature is rejected here, since the content must be attached to verify it.
		if (signedData.getContentInfo().getContent() == null)
			throw new CMSSignatureVerifyException("The signed content is missing");

		RawSignedData rawData;
		try {
			rawData = adapter.getSignedData(signedData);
		} catch (Exception e) {
			throw new CMSSignatureVerifyException("The signed data can not be read, "
					+ e.toString());
		}

		Iterator signers = rawData.getSigners();
		if (!signers.hasNext())
			throw new CMSSignatureVerifyException("The signed data has no signer");

		// The first signer that fails ends the loop, and the signers after it are not checked.
		while (signers.hasNext()) {
			RawSignerInfo signer = (RawSignerInfo) signers.next();
			CertProfile cert = signer.getSignerCertificate();
			if (cert == null)
				throw new CMSSignatureVerifyException(
						"The signer's certificate is not in the signed data");
			try {
				// The signature is checked before the certificate, so a bad signature is reported
				// as such even if the certificate is also invalid.
				signatureVerify(rawData, cert);
			} catch (Exception e) {
				throw new CMSSignatureVerifyException(e.getMessage());
			}
			try {
				certificateVerify(cert, getSigningTime(signer));
			} catch (Exception e) {
				throw new CMSSignerInfoNotValidateException(e.getMessage());
			}
		}
	}

	/**
	 * Null when the signer has no signing time, so the certificate is checked at the current time.
	 */
	private static Calendar getSigningTime(RawSignerInfo signer)
			throws ParseException {
		String signingTime = signer.getSigningTime();
		// An empty string means the signer has no signing time attribute.
		if (signingTime.length() == 0)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(XSigningTime.DATE_FORMAT.parse(signingTime));
		return cal;
	}

	/**
	 * The micalg value for the digest algorithms, lower-case names joined with "," (for example
	 * "sha1").
	 */
	public String getDigestAlgorithmsName(CMSSignedData signedData)
			throws AlgorithmSupportException {
		SET algos = signedData.getDigestAlgorithmIdentifiers();
		StringBuffer names = new StringBuffer();
		// The names come in the order of the digest algorithm set, for example "sha1,sha256" for
		// two algorithms.
		for (int i = 0; i < algos.size(); i++) {
			AlgorithmIdentifier algo = (AlgorithmIdentifier) algos.elementAt(i);
			if (i > 0)
				names.append(",");
			names.append(macAlgoSet.findByOID(algo.getOID().getNumbers())
					.getAlgorithmName().toLowerCase());
		}
		return names.toString();
	}
}
