package th.co.solvero.security.pki.P7;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.CMS.CMSDigestInfo;

/**
 * PKCS#7 DigestInfo, the same structure as in CMS.
 */
public class P7DigestInfo extends CMSDigestInfo {

	/**
	 * The digest bytes and their algorithm are passed to CMSDigestInfo as given.
	 */
	public P7DigestInfo(AlgorithmProfile digestAlgo, byte[] digest) {
		super(digestAlgo, digest);
	}
}
