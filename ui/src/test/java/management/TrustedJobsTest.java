package management;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.CertificationAuthority;
import support.SystemBase;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.RoomConfig;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.utils.SysEnv;
import ui.TCDSecureSuite;
import ui.ca.AuthorityServiceSetup;
import ui.ca.CARegister;
import ui.ca.CARegisterDialog;
import ui.ca.CATrustedPolicies;
import ui.ca.CSRExport;
import ui.ca.CSRView;
import ui.ca.CertFileExport;
import ui.ca.CertFileImport;
import ui.ca.CertificateRequest;
import ui.ca.CertificateStoreManager;
import ui.ca.VerifyDialog;
import ui.ca.data.CARegisterDialogDataModel;

/**
 * Trusted menu jobs on one agent's room, opened and driven through the main window, its panels and dialogs.
 * Message boxes and modal dialogs the program opens are closed by a watcher that keeps their messages; file
 * choosers are answered with the file the test names.
 */
public class TrustedJobsTest {
	static final String AGENT = "trusted1", PIN = "pin-1234";
	/**
	 * Appended to only by the watcher, under a lock on the list; it keeps the whole history, so
	 * contains looks at every message and lastMessage at the newest.
	 */
	static final List<String> messages = new ArrayList<String>();
	/**
	 * Written by the test thread and read by the watcher on the event thread; volatile makes the
	 * new file visible there before Browse opens the chooser.
	 */
	static volatile File choose;
	/**
	 * base comes from SystemBase.install; home lies under it and is the parent of every temporary
	 * directory the helpers create.
	 */
	static File base, home;
	static TCDSecureSuite suite;
	static CertificationAuthority ca;

	/**
	 * The watcher has to start before setSignOn, because the sign-on's welcome box is a modal
	 * dialog and would otherwise block invokeAndWait; the Welcome assertion reads the text the
	 * watcher stored.
	 */
	@BeforeClass
	public static void signOn() throws Throwable {
		base = SystemBase.install();
		home = new File(base, "home");
		home.mkdirs();
		// the room's OS home, where CSR Export saves
		SysEnv.userHome = home.getPath();
		SystemBase.register(AGENT, PIN, "Mozilla-JSS");
		watchDialogs();
		suite = new TCDSecureSuite();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn(AGENT, PIN));
		assertEquals("Welcome " + AGENT, lastMessage());
		ca = new CertificationAuthority("CN=Stand-in CA, O=Stand-in, C=TH");
	}

	/** Certificate Request: Generate keeps the request in the room; Save to File writes it; the CA's answer to it views and verifies. */
	@Test
	public void certificateRequest() throws Exception {
		CertificateRequest panel = suite.showCertificateRequest();
		CSRProfile csr = panel.generateCSR();
		// the visible Generate makes a new request from the fields as edited since
		((JTextField) named(panel, "txtCommonName")).setText("Agent Renamed");
		click(named(panel, "btnSaveToFile"));
		// The labels no longer show the first request's serial number, so Save to File acted on a
		// request made from the edited fields.
		assertFalse(labels(panel).contains(csr.getSN()));
		// Saved with the default path, the export lands in home as AGENT_serial.csr, the file
		// built two lines below.
		click(new CSRExport(suite, csr).getBtnSave());
		assertEquals("CSR has been exported.", lastMessage());
		File file = new File(home, AGENT + "_" + csr.getSN() + ".csr");
		CSRExport typed = new CSRExport(suite, csr);
		File typedFile = new File(home, "typed.csr");
		SwingUtilities.invokeAndWait(() -> find(typed, JTextField.class).setText(typedFile.getPath()));
		// The same request saved under a path typed into the field must give the same bytes as the
		// default export.
		click(typed.getBtnSave());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(typedFile.toPath()));
		X509Certificate cert = ca.issue(Files.readAllBytes(file.toPath()));
		// the request kept in the room's config is the one the certificate answers
		CSRProfile kept = null;
		// Scans every profile in the room's config and keeps the last one whose serial matches the
		// generated request.
		for (Object p : new RoomConfig(roomHome()).getProfileList()) if (((CSRProfile) p).is(csr.getSN())) kept = (CSRProfile) p;
		// Matching encoded public keys show the certificate answers the request the room kept.
		assertArrayEquals(cert.getPublicKey().getEncoded(), kept.getPublicKey().getEncoded());

		// The CA certificate goes in as DER and the agent's as PEM, so both import formats run and
		// Verify has the issuer it needs.
		importFile(write("ca.cer", ca.getCertificate().getEncoded()), "");
		importFile(write("agent.pem", pem(cert)), "");
		CSRView view = new CSRView(suite, new CertProfile(cert));
		SwingUtilities.invokeAndWait(button(view, "Verify")::doClick);
		assertTrue(labels(window(VerifyDialog.class)).contains("Verified"));
	}

	/** Certificate stores: single, chain and PFX files imported, listed on their tabs, viewed, exported in the three forms, removed. */
	@Test
	public void certificateManager() throws Exception {
		CSRProfile csr = suite.getCertificateManager().requestOfflineGenerate(new DName(
				"Agent Ten", "TH", "Bangkok", "IT", "Solvero", "Bangkok", "1 Main Road", "ten@mail.example"));
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		csr.encode(der);
		X509Certificate agent = ca.issue(der.toByteArray());
		importFile(write("agent.p7b", ca.chain(agent)), "");
		KeyPair other = keyPair();
		// A certificate with no key of the agent's is expected on the People tab and not on the
		// Agent tab.
		importFile(write("other.der", issue(other, "CN=Other Person, O=People, C=TH").getEncoded()), "");
		KeyPair pfxKey = keyPair();
		X509Certificate pfxCert = issue(pfxKey, "CN=Pfx Person, O=Solvero, C=TH");
		importFile(pfx(pfxKey, pfxCert, "pfx-pin"), "pfx-pin");
		// Only the newest message is checked; the messages from the earlier imports stay in the
		// list.
		assertEquals("The certificate has been imported", lastMessage());

		CertificateStoreManager store = suite.showCertificateStoreManager(CertificateStoreManager.TAB_AGENT);
		assertEquals(CertificateStoreManager.TAB_AGENT, find(store, JTabbedPane.class).getSelectedIndex());
		assertTrue(tab(store, CertificateStoreManager.TAB_AGENT).containsAll(List.of("Agent Ten", "Pfx Person")));
		assertTrue(tab(store, CertificateStoreManager.TAB_PEOPLE).contains("Other Person"));
		assertFalse(tab(store, CertificateStoreManager.TAB_AGENT).contains("Other Person"));
		assertTrue(tab(store, CertificateStoreManager.TAB_CA).contains("Stand-in CA"));

		// The row index found by name in the tab's table is the index used to select the profile,
		// so the two orders have to match.
		int row = tab(store, CertificateStoreManager.TAB_AGENT).indexOf("Agent Ten");
		store.setSelectedCertProfile(row);
		SwingUtilities.invokeAndWait(button(store, "View")::doClick);
		// The viewer has no option pane, so the watcher stores its title in place of a message.
		assertEquals("Certificate Viewer", lastMessage());

		CertProfile selected = store.getSelectedCertProfile();
		assertEquals(agent, selected.getX509Cert());
		// The returned path has no extension; each form adds its own (.cer, .p7b, .pfx), and the
		// assertions read those files.
		File cer = exportFile(row, selected, "radSingleCertFile", "agent-out", "");
		assertArrayEquals(agent.getEncoded(), Files.readAllBytes(new File(cer.getPath() + ".cer").toPath()));
		File chain = exportFile(row, selected, "radCertChain", "agent-out", "");
		// Compared as sets, so the PKCS#7 file must hold exactly the agent and CA certificates,
		// whatever their order.
		assertEquals(Set.of(agent, ca.getCertificate()), new HashSet<Certificate>(CertificateFactory.getInstance("X.509")
				.generateCertificates(new FileInputStream(chain.getPath() + ".p7b"))));
		File out = exportFile(row, selected, "radPersonalFileExchange", "agent-out", "exp-pin");
		KeyStore exported = KeyStore.getInstance("PKCS12", "SUN");
		exported.load(new FileInputStream(out.getPath() + ".pfx"), "exp-pin".toCharArray());
		// Only the first alias is read; it must carry both the agent certificate and a private
		// key.
		String alias = exported.aliases().nextElement();
		assertEquals(agent, exported.getCertificate(alias));
		assertTrue(exported.isKeyEntry(alias));
		// Importing the exported PFX again shows the program reads back what it writes.
		importFile(new File(out.getPath() + ".pfx"), "exp-pin");
		assertEquals("The certificate has been imported", lastMessage());

		store.setSelectedCertProfile(tab(store, CertificateStoreManager.TAB_AGENT).indexOf("Pfx Person"));
		SwingUtilities.invokeAndWait(button(store, "Remove")::doClick);
		assertEquals("The certificate has been removed.", lastMessage());
		// After Remove the panel is read again from the content pane instead of reusing the
		// earlier reference.
		store = (CertificateStoreManager) suite.getContentPane();
		assertFalse(tab(store, CertificateStoreManager.TAB_AGENT).contains("Pfx Person"));
	}

	/**
	 * Certificate stores with five certificates on the Agent tab: the certificate a row selects (View), exports and removes is that
	 * row's, in the table that each import shows.
	 */
	@Test
	public void rowsActOnTheirOwnCertificates() throws Exception {
		CertificateStoreManager store = null;
		// After each import the row is looked up by name, not taken from the import order.
		for (String name : List.of("Dora", "Desi", "Lee", "Alice", "Carol")) {
			KeyPair pair = keyPair();
			X509Certificate person = issue(pair, "CN=" + name + ", O=People, C=TH");
			importFile(pfx(pair, person, "pfx-pin"), "pfx-pin");
			store = (CertificateStoreManager) suite.getContentPane();
			int row = tab(store, CertificateStoreManager.TAB_AGENT).indexOf(name);
			// as a while on the screen does: the certificate objects NSS handed out are freed
			System.gc();
			// Leaves the collection and finalization time to run before the row is selected.
			Thread.sleep(200);
			store.setSelectedCertProfile(row);
			assertEquals(person, store.getSelectedCertProfile().getX509Cert());
			File out = exportFile(row, store.getSelectedCertProfile(), "radSingleCertFile", name, "");
			assertArrayEquals(person.getEncoded(), Files.readAllBytes(new File(out.getPath() + ".cer").toPath()));
		}
		// The Agent tab's names before Remove; with Desi dropped, every other row must keep its
		// place.
		List<Object> before = tab(store, CertificateStoreManager.TAB_AGENT);
		store.setSelectedCertProfile(before.indexOf("Desi"));
		SwingUtilities.invokeAndWait(button(store, "Remove")::doClick);
		assertEquals("The certificate has been removed.", lastMessage());
		before.remove("Desi");
		assertEquals(before, tab((CertificateStoreManager) suite.getContentPane(), CertificateStoreManager.TAB_AGENT));
	}

	/** CA register: the CA's authority registered with a service and a nic name, kept across sign-ons, then removed. */
	@Test
	public void caRegister() throws Exception {
		importFile(write("ca.cer", ca.getCertificate().getEncoded()), "");
		int row = row(find(suite.showCARegister(), JTable.class), 0, "CN=Stand-in CA");
		// Setup opens the CA's dialog; its Advanced Setup edits the CSR service
		Authority registered = suite.getTrustedManager().getAutoritiesList()[row];
		// A one-element array lets the lambda run on the event thread hand the dialog back.
		CARegisterDialog[] dialog = new CARegisterDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = suite.showCARegisterDialog(registered, true));
		JTable services = find(dialog[0], JTable.class);
		AuthorityServiceSetup setup = new AuthorityServiceSetup(suite,
				((CARegisterDialogDataModel) services.getModel()).getData(column(services, 0).indexOf("CSR")), true);
		// Each field is found as the component that follows its label.
		field(setup, "Host :").setText("ca.example");
		field(setup, "Port :").setText("8443");
		field(setup, "Path :").setText("/csr");
		field(setup, "User :").setText("csr-user");
		field(setup, "Password :").setText("csr-pass");
		SwingUtilities.invokeAndWait(button(setup, "OK")::doClick);
		// Searched in the whole history rather than the newest message.
		assertTrue(messages.contains("Authority Service has been updated."));
		// Read again after the update so the dialog opens on the saved service.
		Authority updated = suite.getTrustedManager().getAutoritiesList()[row];
		SwingUtilities.invokeAndWait(() -> dialog[0] = suite.showCARegisterDialog(updated, true));
		JTextField nic = (JTextField) named(dialog[0], "txtNicName");
		nic.setText("Stand-in");
		// a key typed in the field enables Save
		for (KeyListener l : nic.getKeyListeners()) l.keyPressed(new KeyEvent(nic, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_N, 'n'));
		SwingUtilities.invokeAndWait(button(dialog[0], "SaveNicName")::doClick);

		// Signing out and on again shows that the nic name and the service were stored, not just
		// kept in memory.
		suite.setSignOut();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn(AGENT, PIN));
		CARegister register = suite.showCARegister();
		JTable table = find(register, JTable.class);
		// Column 1 holds the nic name, column 2 the registration state and column 3 the services.
		assertEquals(List.of("Stand-in", "Registered"), List.of(table.getValueAt(row, 1), table.getValueAt(row, 2)));
		assertTrue(String.valueOf(table.getValueAt(row, 3)).contains("CSR"));
		Authority authority = suite.getTrustedManager().getAutoritiesList()[row];
		// The URL comes from the host, port and path set above, with an upper-case HTTP scheme.
		assertEquals("HTTP://ca.example:8443/csr", authority.findService(ServiceName.CSR).getStringUrl());
		assertEquals("csr-user", authority.findService(ServiceName.CSR).getAuthen().getUserName());

		table.setRowSelectionInterval(row, row);
		click(button(register, "Remove"));
		assertEquals("CA has been removed.", lastMessage());
		// The register table after Remove is read from the content pane.
		assertEquals("Unregistered", find((Container) suite.getContentPane(), JTable.class).getValueAt(row, 2));
	}

	/** Trusted policies: OCSP enabled for the authority that serves it, saved, read back after the next sign-on. */
	@Test
	public void trustedPolicies() throws Exception {
		importFile(write("ca.cer", ca.getCertificate().getEncoded()), "");
		TrustedManager manager = suite.getTrustedManager();
		Authority authority = manager.getAutoritiesList()[0];
		authority.getService(ServiceName.OCSP).setHost("ocsp.example");
		authority.getService(ServiceName.OCSP).setPath("/");
		// Saving the OCSP host and path lets this authority serve OCSP, so the policy table offers
		// it for that row.
		manager.updateAuthority(authority);
		suite.showTrustedPolicies();
		CATrustedPolicies panel = (CATrustedPolicies) suite.getContentPane();
		JTable table = find(panel, JTable.class);
		// Column 1 names the service, column 0 is its enable flag and column 2 its authority.
		int ocsp = column(table, 1).indexOf("OCSP");
		table.setValueAt(Boolean.TRUE, ocsp, 0);
		// the authority column offers the authorities registered for the row's service
		JComboBox choices = (JComboBox) ((DefaultCellEditor) table.getCellEditor(ocsp, 2)).getComponent();
		// Item 0 is NA and item 1 is the authority that serves OCSP.
		assertEquals(List.of("NA", authority.getName()), List.of(choices.getItemAt(0), choices.getItemAt(1)));
		table.setValueAt(choices.getItemAt(1), ocsp, 2);
		((AbstractButton) named(panel, "chkActivePolicy")).setSelected(true);
		click(named(panel, "btnOk"));
		assertEquals("Update Trusted Policies is successful.", lastMessage());

		suite.setSignOut();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn(AGENT, PIN));
		suite.showTrustedPolicies();
		panel = (CATrustedPolicies) suite.getContentPane();
		table = find(panel, JTable.class);
		// After the next sign-on OCSP is still enabled with its authority, CRL stays off and the
		// active policy box stays checked.
		assertEquals(List.of(Boolean.TRUE, authority.getName()), List.of(table.getValueAt(ocsp, 0), table.getValueAt(ocsp, 2)));
		assertEquals(Boolean.FALSE, table.getValueAt(column(table, 1).indexOf("CRL"), 0));
		assertTrue(((AbstractButton) named(panel, "chkActivePolicy")).isSelected());
	}

	/** A wrong PFX PIN and a file that is no certificate give the program's messages; nothing is imported. */
	@Test
	public void mistakes() throws Exception {
		KeyPair pair = keyPair();
		File pfx = pfx(pair, issue(pair, "CN=Pin Person, C=TH"), "pin-ok");
		// A PFX locked with pin-ok is opened with a wrong PIN.
		importFile(pfx, "wrong");
		assertTrue(lastMessage(), lastMessage().startsWith("PersonalFileExhange(PFXProfile) , General SUN JCE PFX Driver error while load"));
		importFile(write("junk.cer", "not a certificate".getBytes()), "");
		// Bytes that are not a certificate are named as such in the message.
		assertTrue(lastMessage(), lastMessage().startsWith("CertProfile , Could not parse certificate"));
		// No trusted certificate may carry the subject of the PFX that failed.
		for (CertProfile cert : suite.getRoom().getTrustedCertificates())
			assertFalse(cert.getX509Cert().getSubjectX500Principal().getName().contains("Pin Person"));
	}

	// ---- the program's windows

	/** Imports through Certificate File Import: Browse picks the file, the PIN goes in the PFX PIN field. */
	static void importFile(File file, String pin) throws Exception {
		CertFileImport dialog = new CertFileImport(suite, CertificateStoreManager.TAB_AGENT);
		// Not modal, so setVisible returns to the test and the watcher, which acts only on modal
		// dialogs, leaves this dialog open.
		dialog.setModal(false);
		dialog.setVisible(true);
		// Set before Browse, since the watcher hands this file to the chooser Browse opens.
		choose = file;
		SwingUtilities.invokeAndWait(button(dialog, "Browse")::doClick);
		find(dialog, JPasswordField.class).setText(pin);
		SwingUtilities.invokeAndWait(button(dialog, "Import")::doClick);
	}

	/** Exports through Certificate File Export in the given form; returns the chosen file. */
	static File exportFile(int row, CertProfile cert, String form, String name, String pin) throws Exception {
		// The dialog is never made visible; its buttons are clicked directly.
		CertFileExport dialog = new CertFileExport(suite, CertificateStoreManager.TAB_AGENT, row, cert);
		// A new directory for each export keeps files with the same base name, such as agent-out
		// in three forms, apart.
		choose = new File(Files.createTempDirectory(home.toPath(), "export").toFile(), name);
		SwingUtilities.invokeAndWait(button(dialog, "Browse")::doClick);
		((AbstractButton) named(dialog, form)).setSelected(true);
		find(dialog, JPasswordField.class).setText(pin);
		SwingUtilities.invokeAndWait(button(dialog, "Export")::doClick);
		assertEquals("The certificate has been exported.", lastMessage());
		return choose;
	}

	/**
	 * Every row's value in the given column, from top to bottom.
	 */
	static List<Object> column(JTable table, int col) {
		List<Object> values = new ArrayList<Object>();
		for (int r = 0; r < table.getRowCount(); r++) values.add(table.getValueAt(r, col));
		return values;
	}

	/** The first row whose value in the column contains the text. */
	static int row(JTable table, int col, String text) {
		// Returns -1 when no row matches.
		for (int r = 0; r < table.getRowCount(); r++) if (String.valueOf(table.getValueAt(r, col)).contains(text)) return r;
		return -1;
	}

	/** The text field that follows the label in its panel. */
	static JTextField field(Container c, String label) {
		// The label's next sibling in its parent's component order must be the text field; without
		// the label the result is null.
		for (Component k : all(c))
			if (k instanceof JLabel && label.equals(((JLabel) k).getText())) {
				List<Component> siblings = List.of(k.getParent().getComponents());
				return (JTextField) siblings.get(siblings.indexOf(k) + 1);
			}
		return null;
	}

	/** Names in the first column of a Certificate Store Manager tab. */
	static List<Object> tab(CertificateStoreManager store, int index) {
		// The component on the tab at index, its first table, and that table's first column.
		return column(find((Container) find(store, JTabbedPane.class).getComponentAt(index), JTable.class), 0);
	}

	/**
	 * The room's directory under base, where RoomConfig reads the stored requests.
	 */
	static String roomHome() {
		return new File(new File(base, "rooms"), AGENT).getPath();
	}

	// ---- certificates from the stand-in CA

	static KeyPair keyPair() throws Exception {
		// the JDK's own provider: JSS, installed first, would keep the key on its token
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		// 2048-bit RSA, the same key size used for every key in these tests.
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	static X509Certificate issue(KeyPair pair, String dn) throws Exception {
		// Signing with SunRsaSign keeps the request's signature on the JDK provider, like the key
		// pair.
		return ca.issue(new JcaPKCS10CertificationRequestBuilder(new X500Principal(dn), pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("SunRsaSign").build(pair.getPrivate())).getEncoded());
	}

	/** A PKCS#12 file as the JDK writes it (PBES2 with AES), the key with its chain. */
	static File pfx(KeyPair pair, X509Certificate cert, String pin) throws Exception {
		KeyStore p12 = KeyStore.getInstance("PKCS12", "SUN");
		// Loading with null starts an empty keystore.
		p12.load(null, null);
		// The key entry holds the key under the same PIN as the file, with its chain from the
		// person to the CA.
		p12.setKeyEntry("pfx", pair.getPrivate(), pin.toCharArray(), new Certificate[] { cert, ca.getCertificate() });
		// Each file gets its own temporary directory, since every call names the file person.p12.
		File file = new File(Files.createTempDirectory(home.toPath(), "in").toFile(), "person.p12");
		try (FileOutputStream out = new FileOutputStream(file)) {
			p12.store(out, pin.toCharArray());
		}
		return file;
	}

	static byte[] pem(X509Certificate cert) throws Exception {
		// The MIME encoder breaks the Base64 text into lines, as PEM expects.
		return ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
				+ "\n-----END CERTIFICATE-----\n").getBytes();
	}

	static File write(String name, byte[] data) throws Exception {
		// A new directory for each file, so calls with the same name never overwrite one another.
		File file = new File(Files.createTempDirectory(home.toPath(), "in").toFile(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	// ---- Swing

	/**
	 * Answers the dialogs the program opens: a message box is closed and its message kept, a file chooser
	 * approves the file in {@link #choose}, any other modal dialog is closed and its title kept.
	 */
	static void watchDialogs() {
		Thread watcher = new Thread() {
			public void run() {
				while (true) {
					try {
						// Looks at the windows every 50 ms.
						Thread.sleep(50);
						// Runs on the event thread, where Swing windows may be read and changed.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								for (Window w : Window.getWindows()) {
									// Only visible modal JDialogs are handled; frames, hidden
									// dialogs and non-modal dialogs are skipped.
									if (!(w instanceof JDialog) || !w.isVisible() || !((JDialog) w).isModal()) continue;
									JOptionPane pane = find(w, JOptionPane.class);
									JFileChooser chooser = find(w, JFileChooser.class);
									// A chooser is approved with choose and stores nothing in
									// messages.
									if (chooser != null) {
										chooser.setSelectedFile(choose);
										chooser.approveSelection();
										continue;
									}
									synchronized (messages) {
										// The option pane's message when there is one, otherwise
										// the dialog's title.
										messages.add(pane != null ? String.valueOf(pane.getMessage()) : ((JDialog) w).getTitle());
									}
									// Hiding the modal dialog lets the program's call that showed
									// it return.
									w.setVisible(false);
								}
							}
						});
					} catch (Exception e) {
						// Any exception, such as an interrupt, ends the watcher for good.
						return;
					}
				}
			}
		};
		// A daemon thread, so the endless loop does not keep the JVM running after the tests.
		watcher.setDaemon(true);
		watcher.start();
	}

	static String lastMessage() {
		synchronized (messages) {
			// Null while no message has been stored.
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	static void click(Component button) throws Exception {
		// Clicked on the event thread, and the call waits until the click's handlers have run.
		SwingUtilities.invokeAndWait(((AbstractButton) button)::doClick);
	}

	/**
	 * Depth first: each component comes before its children, at every level of nesting.
	 */
	static List<Component> all(Container c) {
		List<Component> all = new ArrayList<Component>();
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container) all.addAll(all((Container) k));
		}
		return all;
	}

	static <T> T find(Container c, Class<T> type) {
		// The first match in that depth-first order, or null.
		return all(c).stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	static Component named(Container c, String name) {
		return all(c).stream().filter(k -> name.equals(k.getName())).findFirst().orElse(null);
	}

	static JButton button(Container c, String text) {
		// Matched on the button's text; null when no button has it.
		return (JButton) all(c).stream().filter(k -> k instanceof JButton && text.equals(((JButton) k).getText())).findFirst().orElse(null);
	}

	static List<String> labels(Container c) {
		// Every label's text in depth-first order, null texts included.
		return all(c).stream().filter(k -> k instanceof JLabel).map(k -> ((JLabel) k).getText()).collect(Collectors.toList());
	}

	static <T extends Window> T window(Class<T> type) {
		// The first visible window of that type, or null.
		for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isVisible()) return type.cast(w);
		return null;
	}
}
