package th.co.solvero.security.pki.Algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Operator.MozillaJSS.JSSAlgorithm;

/**
 * Lookups in the algorithm tables: agent policies keep OIDs ("NA" until one is chosen), CMS
 * verification gives the arcs of an OID and then pairs key and digest into a signature algorithm.
 */
public class AlgorithmSetTest {
	/**
	 * One JSS table serves every test; lookups only read it.
	 */
	private final AlgorithmSupportTable jss = new JSSAlgorithm();

	@Test
	public void findByOID() throws Exception {
		// A policy whose key algorithm is still OIDs.NA resolves to RSA.
		assertEquals("RSA", jss.getKeyPairAlgorithm().findByOID(OIDs.NA).getName());
		// Arcs of sha1WithRSAEncryption, in the form CMS verification passes an OID.
		assertEquals("SHA1withRSA", jss.getSignatureAlgorithm().findByOID(new long[] { 1, 2, 840, 113549, 1, 1, 5 }).getName());
		assertEquals("DES/CBC/PKCS5Padding", jss.getEncryptionAlgorithm().findByOID(OIDs.DES_CBC_pad).getTransform());
		try {
			jss.getSignatureAlgorithm().findByOID(OIDs.SHA1);
			fail("a digest OID was found among the signature algorithms");
		} catch (AlgorithmSupportException e) {
			// A digest OID must not match in the signature table, and the failure message ends
			// with the OID asked for.
			assertTrue(e.getMessage(), e.getMessage().endsWith("oid:" + OIDs.SHA1));
		}
	}

	@Test
	public void findPairsKeyAndDigest() throws Exception {
		AlgorithmProfile rsa = jss.getAsymetricEncryptionAlgorithm().findByOID(OIDs.rsaEncryption);
		AlgorithmProfile sha1 = jss.getMessageDigestAlgorithm().findByOID(OIDs.SHA1);
		assertEquals(OIDs.rsaWithSHA1, jss.getSignatureAlgorithm().find(rsa, sha1).getOID());
	}
}
