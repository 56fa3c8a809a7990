/*
 * Checks a store token of the JSDP provider. A one-time setup points the jsdp.dir system property
 * at a fresh temporary directory, builds the token there and locks it with PIN 1234, and both
 * tests share that static token and agent. One test shows that a wrong PIN fails with a login
 * error and leaves the token closed, and that the right PIN then opens it. The other imports a
 * test authority's certificate and deletes it again.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.CertificationAuthority;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.Engine.SecureProviderType;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.Operation.TokenOperatorOpenException;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;

/**
 * The token of an agent registered on JSDP, built and locked as Room does (stand-in JSDP slot in a
 * temporary jsdp.dir), opened as Room.open does.
 */
public class JSDPTokenOperatorTest {
	private static TokenOperator token;
	private static AgentProfile agent;

	@BeforeClass
	public static void buildAndLock() throws Exception {
		File dir = Files.createTempDirectory("jsdp").toFile();
		// Set before the token is built, so the token's files go to this new, empty directory.
		System.setProperty("jsdp.dir", dir.getPath());
		token = SecureProviderName.getTokenOperator(SecureProviderName.JSDP.getSecureModule(SecureProviderType.STORE));
		token.build(dir);
		token.lock(new PinCode("1234"));
		agent = new AgentProfile("agent1", "Agent One");
	}

	@Test
	public void opensWithTheLockPinOnly() throws Exception {
		try {
			token.open(agent, new PinCode("4321"));
			fail("a wrong PIN opened the token");
		} catch (TokenOperatorOpenException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Token login fail"));
		}
		assertFalse(token.isOpened());
		token.open(agent, new PinCode("1234"));
		assertTrue(token.isOpened());
	}

	/** Certificate Manager: import an authority's certificate, then remove it */
	@Test
	public void removesAnImportedCertificate() throws Exception {
		// Opened here too, so this test does not rely on the other test running first.
		token.open(agent, new PinCode("1234"));
		SecureStoreOperator store = token.getStoreOperator();
		store.importCertPackage(new CertProfile(new CertificationAuthority("CN=Test CA, O=Solvero, C=TH").getCertificate()));
		// Exactly one entry is expected because the token started empty and no other test imports
		// a certificate.
		assertEquals(1, store.getCertificates("CA Certificate").size());
		store.deleteCertPackage((CertProfile) store.getCertificates("CA Certificate").get(0));
		assertEquals(0, store.getCertificates("CA Certificate").size());
	}
}
