package th.co.solvero.security.pki.CMS;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cms.DigestInfo;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;

/**
 * DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }, built
 * from an algorithm profile; the algorithm identifier has no parameters.
 */
public class CMSDigestInfo extends DigestInfo {

	public CMSDigestInfo(AlgorithmProfile digestAlgo, byte[] digest) {
		super(CMSUtils.getAlgoId(digestAlgo), new OCTET_STRING(digest));
	}

	/**
	 * Only the digest bytes, without the algorithm identifier or the DigestInfo wrapper.
	 */
	public byte[] getDigestData() {
		return getDigest().toByteArray();
	}
}
