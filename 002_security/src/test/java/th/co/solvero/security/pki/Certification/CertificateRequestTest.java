package th.co.solvero.security.pki.Certification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;

import standin.CertificationAuthority;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.Engine.SecureProviderType;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;
import th.co.solvero.security.pki.X500.DName;

/**
 * J9 Generate on an agent's JSDP token (stand-in slot in a temporary jsdp.dir): the generator as
 * Room.getCSRGenerator hands it out, the request as CertificateManager.requestOfflineGenerate asks it.
 */
public class CertificateRequestTest {

	@Test
	public void requestVerifiesWithItsKeyKeptOnTheToken() throws Exception {
		File dir = Files.createTempDirectory("jsdp").toFile();
		System.setProperty("jsdp.dir", dir.getPath());
		TokenOperator token = SecureProviderName.getTokenOperator(SecureProviderName.JSDP.getSecureModule(SecureProviderType.STORE));
		token.build(dir);
		token.lock(new PinCode("1234"));
		AgentProfile agent = new AgentProfile("agent1", "Agent One");
		token.open(agent, new PinCode("1234"));
		DName subject = new DName("Agent One", "TH", "Bangkok", "IT", "Solvero", "Bangkok", "1 Main Road", "agent1@mail.example");
		agent.setSubjectName(subject);

		SecureStoreOperator store = token.getStoreOperator();
		CSRGeneration generator = store.getCSRGenerator();
		generator.setSecureAgent(agent);
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		generator.genCertRequest(subject).encode(der);

		PKCS10CertificationRequest request = new PKCS10CertificationRequest(der.toByteArray());
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
		assertArrayEquals(subject.getX500Principal().getEncoded(), request.getSubject().getEncoded());
		CertProfile issued = new CertProfile(new CertificationAuthority("CN=Test CA").issue(der.toByteArray()));
		assertNotNull(store.getPrivateKey(issued));
	}
}
