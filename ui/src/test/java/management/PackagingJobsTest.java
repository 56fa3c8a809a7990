/*
 * Exercises the Data Packaging jobs on the agent room that CryptoJobsTest opens, using its suite,
 * base folder, CA, chosenFile and UI helpers through the static import. The class setup certifies
 * a second RSA key pair with the same CA and imports only its certificate, so the room can seal
 * data for that person but never holds their private key. Signing, viewing, verifying, policy
 * checks, mailing and enveloping all go through the suite's panels or the packagers behind them,
 * and every file they write lands in base. The last test drives the CMS packager directly, with no
 * panel.
 */
package management;

import static management.CryptoJobsTest.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;

import javax.security.auth.x500.X500Principal;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Packaging.CMSPackager;
import th.co.solvero.security.pki.Packaging.SecurePackageOpenEnvelopeException;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.RawSignerInfo;
import th.co.solvero.security.pki.Packaging.SecurePackageVerifyFailException;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.Trusted.TrustedPolicies;
import th.co.solvero.security.pki.XML.XMLSecurePackager;
import ui.packaging.DataEnvelope;
import ui.packaging.DataSigning;
import ui.packaging.MailForm;
import ui.packaging.OpenEnvelope;
import ui.packaging.SignedDataViewer;

/**
 * Data Packaging menu jobs (XML secure packaging) for the agent of CryptoJobsTest, with a
 * second person (bob, a JDK key pair certified by the same CA) in the agent's other-people store.
 */
public class PackagingJobsTest {
	/**
	 * The signed and enveloped content in every test, so outputs can be compared byte for byte
	 * against XML.getBytes("UTF-8").
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><order id=\"7\"><item>tea</item></order>";

	@BeforeClass
	public static void openRoom() throws Throwable {
		// Must run first: it signs on the agent and sets suite, base and ca, which every later
		// line uses.
		CryptoJobsTest.openRoom();
		// The key pair comes from the JDK's own provider, and the local variable is dropped when
		// this method ends, so the room never gets bob's private key;
		// envelopeDataOpensForTheRecipientOnly depends on this.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(2048);
		KeyPair bob = kpg.generateKeyPair();
		// The PKCS#10 request is self-signed with bob's private key, so the CA's issue call can
		// check proof of possession before certifying the public key.
		byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=bob, O=Solvero, C=TH"), bob.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(bob.getPrivate())).getEncoded();
		File cer = new File(base, "bob.cer");
		Files.write(cer.toPath(), ca.issue(csr).getEncoded());
		// The certificate goes in through the Certificate Manager as a CER file, so bob appears
		// with the other people's certificates; cmsSignedAndEnvelopedData finds him there with
		// getTrustedCertificates.
		suite.getCertificateManager().importSingleCertificateFile(cer.getPath(), "CER", null);
	}

	/** Signs the order the way the Sign Data panel does, into a new file. */
	static File signed(String name) throws Exception {
		// Several tests call this with their own file name, so each one gets a fresh signed
		// package and none depends on another's output.
		File f = new File(base, name);
		suite.getSecurePackageManager().signPrimary(XML.getBytes("UTF-8"), f.getPath());
		return f;
	}

	static void setText(Container panel, String text) throws Exception {
		// Takes the first JTextField found in the panel, and sets it on the event thread because
		// the panel is a live Swing component.
		JTextField field = find(panel, JTextField.class);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	@Test
	public void signDataFromRawTextAndFromAFile() throws Exception {
		File source = new File(base, "order.xml");
		Files.write(source.toPath(), XML.getBytes("UTF-8"));
		// Both the raw text and the source file hold the same XML, so whichever mode is selected,
		// the signature must verify and name the same signer.
		for (boolean fromFile : new boolean[] { false, true }) {
			DataSigning panel = suite.showPKCSSignData();
			File out = new File(base, "order" + fromFile + ".sign");
			if (fromFile) panel.setSignFromFile(true);
			else panel.setSignFromRaw(true);
			panel.setSourceFilename(source.getPath());
			panel.setRaw(XML);
			panel.setOutputFile(out.getPath());
			assertEquals("Data has been signed.", click(panel, "Sign"));
			XMLSecurePackager packager = suite.getSecurePackageManager().getPackager();
			RawSignedData data = packager.importSignedData(Files.readAllBytes(out.toPath()));
			// A null certificate makes the packager verify with whatever it finds in the package;
			// a failure throws and ends the test.
			packager.signerVerify(data, null);
			RawSignerInfo signer = (RawSignerInfo) data.getSigners().next();
			assertEquals("alice", signer.getSignerCertificate().getSubjectDN().getCommonName());
		}
	}

	@Test
	public void viewerVerifiesAddsASignatureAndExportsTheData() throws Exception {
		SignedDataViewer viewer = suite.showPKCSSignedDataViewer();
		setText(viewer, signed("viewed.xml").getPath());
		click(viewer, "Load");
		assertEquals("Signature is verified.", click(viewer, "Verify"));
		// chosenFile is set before each click that asks for a file; here the package signed a
		// second time goes to twice.xml, which the reload below shows with two signers.
		chosenFile = new File(base, "twice.xml");
		click(viewer, "Sign");
		assertEquals(2, find(viewer, JList.class).getModel().getSize());
		chosenFile = new File(base, "exported.xml");
		assertEquals("Data has been exported.", click(viewer, "ExportData"));

		viewer = suite.showPKCSSignedDataViewer();
		setText(viewer, new File(base, "twice.xml").getPath());
		click(viewer, "Load");
		assertEquals(2, find(viewer, JList.class).getModel().getSize());
		assertEquals("Signature is verified.", click(viewer, "Verify"));
		// Export writes the loaded package unchanged, so the exported file must equal twice.xml
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(base, "twice.xml").toPath()),
				Files.readAllBytes(new File(base, "exported.xml").toPath()));
	}

	@Test
	public void tamperedDataFailsVerification() throws Exception {
		File f = signed("tampered.xml");
		// The replacement keeps the content the same length but changes it, so the package still
		// parses while its signature no longer matches.
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("tea", "gin").getBytes("UTF-8"));
		SignedDataViewer viewer = suite.showPKCSSignedDataViewer();
		setText(viewer, f.getPath());
		click(viewer, "Load");
		// The viewer lists only signers whose signature holds, so Verify has nothing to check.
		assertEquals(0, find(viewer, JList.class).getModel().getSize());
		XMLSecurePackager packager = suite.getSecurePackageManager().getPackager();
		try {
			// Going through the packager directly, with the room's first own certificate given,
			// shows the refusal comes from the signature check and not from the viewer.
			packager.signerVerify(packager.importSignedData(Files.readAllBytes(f.toPath())), suite.getRoom().getCertificates()[0]);
			fail("tampered data verified");
		} catch (SecurePackageVerifyFailException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("There are no any validate signature"));
		}
	}

	@Test
	public void trustedPolicyWithCRLRefusesASignerWithoutCRL() throws Exception {
		Room room = suite.getRoom();
		TrustedPolicies policies = room.getTrustedPolicies();
		// The policy as a whole and its CRL service must both be on for verification to ask for a
		// CRL, and the signer's certificate has none.
		policies.setEnable(true);
		policies.getService(ServiceName.CRL).setEnable(true);
		room.setTrustedPolicies(policies);
		// The finally block turns the CRL service off again even if an assertion fails, so other
		// tests sharing the room can still verify.
		try {
			SignedDataViewer viewer = suite.showPKCSSignedDataViewer();
			setText(viewer, signed("policy.xml").getPath());
			click(viewer, "Load");
			String message = click(viewer, "Verify");
			assertTrue(message, message.startsWith("Signature is not verified.") && message.contains("CRL is not avariable"));
		} finally {
			policies.getService(ServiceName.CRL).setEnable(false);
			room.setTrustedPolicies(policies);
		}
	}

	@Test
	public void sendMailHandsThePackageToTheMailForm() throws Exception {
		SignedDataViewer viewer = suite.showPKCSSignedDataViewer();
		setText(viewer, signed("mailed.xml").getPath());
		click(viewer, "Load");
		click(viewer, "SendMail");
		boolean shown = false;
		// The loop ORs over every window, so any showing MailForm counts, wherever it sits in the
		// window list.
		for (Window w : Window.getWindows())
			shown |= w instanceof MailForm && w.isShowing();
		assertTrue(shown);
	}

	/** Envelopes the order for one recipient chosen from the other-people store, as Envelope Data does. */
	static File envelope(String recipient, String name) throws Exception {
		File source = new File(base, "order.xml");
		Files.write(source.toPath(), XML.getBytes("UTF-8"));
		DataEnvelope panel = suite.showPKCSEnvelopeData();
		panel.setSourceFromFile(true);
		panel.setFromFilename(source.getPath());
		JList list = find(panel, JList.class);
		// Matches by the list entry's text; if several entries match, the last one stays selected.
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).toString().equals(recipient)) list.setSelectedIndex(i);
		click(panel, "Add");
		chosenFile = new File(base, name);
		assertEquals("Envelope is successfully saved.", click(panel, "Envelope"));
		return chosenFile;
	}

	@Test
	public void envelopeDataOpensForTheRecipientOnly() throws Exception {
		// The envelope is sealed for the room's own certificate, so the room's private key opens
		// it and the export round-trips the exact XML bytes.
		File envelope = envelope("alice", "alice.env");
		assertFalse(new String(Files.readAllBytes(envelope.toPath()), "UTF-8").contains("tea"));
		OpenEnvelope panel = suite.showPKCSOpenEnvelopeData();
		setText(panel, envelope.getPath());
		click(panel, "Open");
		chosenFile = new File(base, "opened.xml");
		assertEquals("Enveloped content has been exported.", click(panel, "Export To File"));
		assertArrayEquals(XML.getBytes("UTF-8"), Files.readAllBytes(chosenFile.toPath()));

		panel = suite.showPKCSOpenEnvelopeData();
		// Sealed for bob, whose private key was never kept, so opening must fail with the key
		// message.
		setText(panel, envelope("bob", "bob.env").getPath());
		String message = click(panel, "Open");
		assertTrue(message, message.contains("Private key can not open"));
	}

	/** The CMS packager (the gateway's other packager) in DER: signed-data verifies and a changed one does not; enveloped-data opens for its recipient only. */
	@Test
	public void cmsSignedAndEnvelopedData() throws Exception {
		CMSPackager cms = new CMSPackager(suite.getRoom());
		byte[] signed = cms.exportSignedData(cms.signData("plain text".getBytes()));
		RawSignedData read = cms.importSignedData(signed);
		// Verifies against the signer certificate carried inside the package itself.
		cms.signerVerify(read, ((RawSignerInfo) read.getSigners().next()).getSignerCertificate());
		assertEquals("plain text", new String(cms.getData(cms.importSignedData(signed))));
		// ISO-8859-1 maps each byte to one char and back, so only the replaced bytes change;
		// keeping the length the same leaves the DER lengths valid, which lets the import succeed
		// and the signature check fail.
		byte[] changed = new String(signed, "ISO-8859-1").replace("plain text", "plain tExt").getBytes("ISO-8859-1");
		try {
			read = cms.importSignedData(changed);
			cms.signerVerify(read, ((RawSignerInfo) read.getSigners().next()).getSignerCertificate());
			fail("changed data verified");
		} catch (SignatureException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Data was altered"));
		}
		// The agent's own certificate comes from getCertificates, and bob's from
		// getTrustedCertificates, where the class setup imported it.
		CertProfile alice = null, bob = null;
		for (CertProfile c : suite.getRoom().getCertificates())
			if (c.getSubjectDN().getCommonName().equals("alice")) alice = c;
		for (CertProfile c : suite.getRoom().getTrustedCertificates())
			if (c.getSubjectDN().getCommonName().equals("bob")) bob = c;
		byte[] enveloped = cms.exportEnvelopedData(cms.envelopeData("plain text".getBytes(), alice));
		assertEquals("plain text", new String(cms.openEnvelopedData(cms.importEnvelopedData(enveloped))));
		// Only the holder of the recipient's private key can open this; the expected exception
		// ends the test with no further checks.
		try {
			cms.openEnvelopedData(cms.importEnvelopedData(cms.exportEnvelopedData(cms.envelopeData("plain text".getBytes(), bob))));
			fail("opened for bob");
		} catch (SecurePackageOpenEnvelopeException e) {
		}
	}
}
