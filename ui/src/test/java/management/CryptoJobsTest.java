package management;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.CertificationAuthority;
import support.SystemBase;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.X500.DName;
import ui.TCDSecureSuite;
import ui.crypto.DecryptFile;
import ui.crypto.EncryptData;
import ui.crypto.EncryptFile;
import ui.crypto.Signing;

/**
 * Cryptographic menu jobs on the main window of an agent whose certificate was issued by
 * the stand-in CA and imported as the Certificate Manager does.
 */
public class CryptoJobsTest {
	static File base;
	static TCDSecureSuite suite;
	static CertificationAuthority ca;
	/** Messages of the dialogs the program showed, in order; the dialogs are answered and closed. */
	static final List<String> messages = new ArrayList<String>();
	/** The file the next file chooser approves. */
	static File chosenFile;

	@BeforeClass
	public static void openRoom() throws Throwable {
		base = SystemBase.install();
		// Made before JSS is loaded, so the CA's key stays out of the agent's token.
		ca = new CertificationAuthority("CN=Stand-in CA, O=Stand-in, C=TH");
		SystemBase.register("alice", "123456", "Mozilla-JSS");
		answerDialogs();
		suite = new TCDSecureSuite();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn("alice", "123456"));
		suite.getCertificateManager().importChainCertificateFile(issue("alice").getPath(), "P7B", null);
	}

	/** A request generated on the agent's token as the Certificate Request panel does, issued as a .p7b chain. */
	static File issue(String cn) throws Throwable {
		CSRProfile csr = suite.getCertificateManager().requestOfflineGenerate(
				new DName(cn, "TH", "Bangkok", "IT", "Solvero", "Bangkok", "1 Main Road", cn + "@mail.example"));
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		csr.encode(der);
		File p7b = new File(base, cn + ".p7b");
		Files.write(p7b.toPath(), ca.chain(ca.issue(der.toByteArray())));
		return p7b;
	}

	/** Answers every dialog the program opens: OK / Yes / the first choice, or the chosen file. */
	static void answerDialogs() {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (!(w instanceof JDialog) || !w.isShowing()) continue;
							JOptionPane pane = find((JDialog) w, JOptionPane.class);
							JFileChooser chooser = find((JDialog) w, JFileChooser.class);
							if (pane != null) {
								synchronized (messages) {
									messages.add(String.valueOf(pane.getMessage()));
								}
								if (pane.getWantsInput()) pane.setInputValue(pane.getInitialSelectionValue());
								pane.setValue(JOptionPane.OK_OPTION);
							} else if (chooser != null) {
								chooser.setSelectedFile(chosenFile);
								chooser.approveSelection();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Clicks the button with the given label on the event thread and returns the last message it showed, if any. */
	static String click(Container panel, String label) throws Exception {
		for (JButton b : all(panel, JButton.class)) {
			if (label.equals(b.getText())) {
				int shown = messages.size();
				SwingUtilities.invokeAndWait(b::doClick);
				synchronized (messages) {
					return messages.size() == shown ? null : messages.get(messages.size() - 1);
				}
			}
		}
		throw new AssertionError("no button " + label);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) l.add(type.cast(k));
			if (k instanceof Container) l.addAll(all((Container) k, type));
		}
		return l;
	}

	@Test
	public void signDataVerifiesWithTheAgentCertificate() throws Exception {
		Signing panel = suite.showCryptoSigning();
		panel.setToBeSignedText("pay 100 baht to bob");
		panel.setAlgorithmSelectedIndex(0);
		assertEquals("Signing is completed.", click(panel, "Sign"));
		// SHA1withRSA over the SHA-1 digest of the text, as the manager signs it
		byte[] signature = suite.getCryptographicManager().getSignedData().toByteArray();
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(suite.getRoom().getCertificates()[0].getX509Cert().getPublicKey());
		verifier.update(MessageDigest.getInstance("SHA-1").digest("pay 100 baht to bob".getBytes()));
		assertTrue(verifier.verify(signature));
	}

	/**
	 * Keys from PFX files sign with the certificate chosen in Sign Data: four people's files written by the JDK
	 * (as openssl writes them), and the agent's own key exported by the program and imported again in its place.
	 */
	@Test
	public void signDataWithTheChosenPfxCertificate() throws Throwable {
		TrustedJobsTest.ca = ca;
		TrustedJobsTest.home = base;
		Map<String, PublicKey> signers = new LinkedHashMap<String, PublicKey>();
		for (String cn : List.of("Dora", "Desi", "Lee", "Carol")) {
			KeyPair pair = TrustedJobsTest.keyPair();
			X509Certificate cert = TrustedJobsTest.issue(pair, "CN=" + cn + ", C=TH");
			suite.getCertificateManager().importPfxFile(TrustedJobsTest.pfx(pair, cert, "pfx-pin").getPath(), "pfx-pin");
			signers.put(cn, cert.getPublicKey());
		}
		CertProfile[] own = suite.getRoom().getCertificates();
		int alice = 0;
		while (!"alice".equals(own[alice].getSubjectDN().getCommonName())) alice++;
		File backup = new File(base, "alice-backup.pfx");
		suite.getCertificateManager().exportPfxFile(backup.getPath(), "USER Certificate", alice, "exp-pin");
		suite.getCertificateManager().deleteCertificate("USER Certificate", alice);
		suite.getCertificateManager().importPfxFile(backup.getPath(), "exp-pin");
		signers.put("alice", own[alice].getX509Cert().getPublicKey());

		Signing panel = suite.showCryptoSigning();
		for (Map.Entry<String, PublicKey> signer : signers.entrySet()) {
			all(panel, JComboBox.class).stream().filter(c -> "cbxSignerCertificate".equals(c.getName())).findFirst().get()
					.setSelectedItem(signer.getKey());
			panel.setToBeSignedText("signed by " + signer.getKey());
			panel.setAlgorithmSelectedIndex(0);
			assertEquals("Signing is completed.", click(panel, "Sign"));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(signer.getValue());
			verifier.update(MessageDigest.getInstance("SHA-1").digest(("signed by " + signer.getKey()).getBytes()));
			assertTrue(signer.getKey(), verifier.verify(suite.getCryptographicManager().getSignedData().toByteArray()));
		}
	}

	@Test
	public void encryptDataUsesTheChosenAlgorithm() throws Exception {
		EncryptData panel = suite.showCryptoEncryptData();
		String text = "0123456789abcdef to be kept secret";
		panel.setToBeEncryptedData(text);
		// DES and AES-256 under a new random key: the ciphertext is padded to the algorithm's block, and the
		// Base64 shown is that ciphertext exactly.
		for (int[] algoLength : new int[][] { { 0, 40 }, { 6, 48 } }) {
			panel.setAlgorithmSelectedIndex(algoLength[0]);
			assertEquals("Encryption is completed.", click(panel, "Encrypt"));
			byte[] cipherText = suite.getCryptographicManager().getEncryptedData().toByteArray();
			assertEquals(algoLength[1], cipherText.length);
			String shown = all(panel, JTextArea.class).stream().filter(t -> "txtEncryptedData".equals(t.getName())).findFirst().get().getText();
			assertArrayEquals(cipherText, Base64.getMimeDecoder().decode(shown));
		}
	}

	@Test
	public void encryptedFileComesBackByteForByte() throws Exception {
		File plain = new File(base, "report.bin");
		byte[] data = new byte[1000];
		new Random(7).nextBytes(data);
		Files.write(plain.toPath(), data);
		// Triple DES, AES-256, and RC2 whose IV comes from the key as well
		for (int algo : new int[] { 3, 6, 7 }) {
			assertEquals("Encryption is completed.", encryptFile(plain, algo, "open sesame"));
			assertEquals("Decryption is completed.", decryptFile(plain, algo, "open sesame"));
			assertArrayEquals(data, Files.readAllBytes(new File(base, "report.bin.out").toPath()));
		}
	}

	@Test
	public void decryptFileWithAWrongKeyFails() throws Exception {
		File plain = new File(base, "note.txt");
		Files.write(plain.toPath(), "meet at noon".getBytes());
		assertEquals("Encryption is completed.", encryptFile(plain, 0, "open sesame"));
		String message = decryptFile(plain, 0, "closed door");
		assertTrue(message, message.startsWith("There is warning on SecureOperator as the message Data encryption fail"));
	}

	static String encryptFile(File plain, int algo, String key) throws Exception {
		EncryptFile panel = suite.showCryptoEncryptFile();
		panel.setToBeEncryptedFile(plain.getPath());
		panel.setSaveToFile(plain.getPath() + ".enc");
		panel.setKey(key);
		panel.setEncryptionAlgorithm(algo);
		return click(panel, "Encrypt");
	}

	static String decryptFile(File plain, int algo, String key) throws Exception {
		DecryptFile panel = suite.showCryptoDecryptFile();
		panel.setEncryptedFile(plain.getPath() + ".enc");
		panel.setDecryptToFilename(plain.getPath() + ".out");
		panel.setKey(key);
		panel.setEncryptionAlgorithm(algo);
		return click(panel, "Decrypt");
	}
}
