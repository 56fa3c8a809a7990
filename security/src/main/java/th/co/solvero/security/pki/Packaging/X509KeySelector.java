package th.co.solvero.security.pki.Packaging;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the key that checks an XML signature: the public key of the first X.509 certificate in
 * the signature's KeyInfo, provided it fits the signature method. It keeps no state, so the
 * signer's certificate can be read before or after validation.
 */
public class X509KeySelector extends KeySelector {

	/**
	 * The purpose argument is not consulted, so the same certificate key is returned whatever the
	 * purpose.
	 */
	public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose,
			AlgorithmMethod method, XMLCryptoContext context)
			throws KeySelectorException {
		// A missing KeyInfo or one without a certificate fails here, before the algorithm is
		// checked.
		final PublicKey key = getSignerCertificate(keyInfo, context).getPublicKey();
		String algURI = method.getAlgorithm();
		if (!algEquals(algURI, key.getAlgorithm()))
			throw new KeySelectorException("Signer's key algorithm "
					+ key.getAlgorithm() + " does not fit signature method " + algURI);
		// The result always hands back the same key object.
		return new KeySelectorResult() {
			public java.security.Key getKey() {
				return key;
			}
		};
	}

	/**
	 * The first X509Certificate found in the X509Data elements of the KeyInfo.
	 * 
	 * @throws KeySelectorException
	 *             when the KeyInfo holds no certificate
	 */
	public X509Certificate getSignerCertificate(KeyInfo keyInfo,
			XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null)
			throw new KeySelectorException("Signature has no KeyInfo");
		// Entries are searched in document order, and the first certificate found wins even if
		// later X509Data elements hold others.
		Iterator ki = keyInfo.getContent().iterator();
		while (ki.hasNext()) {
			XMLStructure info = (XMLStructure) ki.next();
			if (!(info instanceof X509Data))
				continue;
			Iterator xi = ((X509Data) info).getContent().iterator();
			while (xi.hasNext()) {
				Object o = xi.next();
				if (o instanceof X509Certificate)
					return (X509Certificate) o;
			}
		}
		throw new KeySelectorException("No signer's certificate in KeyInfo");
	}

	/**
	 * Only RSA with SHA-1 or SHA-256 and DSA with SHA-1 are accepted, and case is ignored. Any
	 * other key algorithm gives false, which makes select throw.
	 */
	private static boolean algEquals(String algURI, String algName) {
		if (algName.equalsIgnoreCase("RSA"))
			return algURI.equalsIgnoreCase(SignatureMethod.RSA_SHA1)
					|| algURI.equalsIgnoreCase(SignatureMethod.RSA_SHA256);
		if (algName.equalsIgnoreCase("DSA"))
			return algURI.equalsIgnoreCase(SignatureMethod.DSA_SHA1);
		return false;
	}
}
