/*
 * Checks that mail sent by the suite reaches the MailServer from the standin package, which
 * listens on port 25. The class setup signs one agent on and starts a daemon thread that closes
 * each message box and records its text in messages. After each send, the tests read the newest
 * mail that MailServer has stored and parse it with JavaMail. One test sends a certificate request
 * online and has StandInCA certify the attachment; the other sends signed data through the SMTP
 * server typed into MailForm.
 */
package online;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.security.auth.x500.X500Principal;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import VelnoVia.P7SecurePackager;
import standin.MailServer;
import support.SystemBase;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Trusted.ServiceName;
import ui.TCDSecureSuite;
import ui.ca.CSROnlineSend;
import ui.packaging.MailForm;

/** Mail sent by the suite reaches the SMTP stand-in: Online Send of a certificate request, SendMail of signed data. */
public class OnlineSendTest {
	static final String AGENT = "mailer1";
	/**
	 * The watcher thread adds to this list and the tests read it, so both sides lock on the list
	 * itself.
	 */
	static final List<String> messages = new ArrayList<String>();
	static TCDSecureSuite suite;
	static StandInCA ca;
	static MailServer mail;

	@BeforeClass
	public static void signOn() throws Throwable {
		SystemBase.install();
		SystemBase.register(AGENT, "pin-1234", "Mozilla-JSS");
		closeDialogs();
		suite = new TCDSecureSuite();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn(AGENT, "pin-1234"));
		ca = new StandInCA(suite.getRoom());
		// MailForm sends to JavaMail's default SMTP port
		mail = new MailServer(25, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		mail.stop();
	}

	/** Closes each message box the program shows and keeps its text. */
	static void closeDialogs() {
		// Polls every 100 ms and does its work on the event thread through invokeAndWait, so the
		// Swing windows are only touched where Swing expects it.
		Thread t = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
						SwingUtilities.invokeAndWait(() -> {
							for (Window w : Window.getWindows()) {
								// Only visible JDialogs holding a JOptionPane count; other windows
								// are skipped and left open.
								JOptionPane pane = w instanceof JDialog && w.isVisible() ? find((JDialog) w, JOptionPane.class, null) : null;
								if (pane == null) continue;
								synchronized (messages) {
									messages.add(String.valueOf(pane.getMessage()));
								}
								w.setVisible(false);
							}
						});
					} catch (Exception e) {
						// Any failure, interruption included, ends the loop and the thread with
						// it.
						return;
					}
				}
			}
		};
		// As a daemon, the endless loop does not keep the JVM alive once the tests finish.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Depth-first search: returns the first component of the type whose name matches, where a null
	 * name matches any component, and null when nothing matches.
	 */
	static <T> T find(Container c, Class<T> type, String name) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (name == null || name.equals(k.getName()))) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, name);
				if (t != null) return t;
			}
		}
		return null;
	}

	static MimeMessage lastMail() throws Exception {
		List<MailServer.Mail> mails = mail.getMails();
		// Parses the newest stored mail; with no mail stored, the get call throws
		// IndexOutOfBoundsException.
		return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mails.get(mails.size() - 1).data));
	}

	/** A request generated in Certificate Request and sent online arrives at the CA's mail intake, and the CA can certify it. */
	@Test
	public void csrOnlineSend() throws Exception {
		// The intake points at the MailServer's port, so the dialog's send reaches it and not a
		// real mail host.
		AuthorityService intake = StandInCA.local(ServiceName.CSR, ProtocolName.SMTP, mail.getPort(), "");
		intake.setSender(AGENT + "@mail.example");
		intake.setRecipient("ca@standin.example");
		ca.register(intake);
		CSRProfile csr = suite.showCertificateRequest().generateCSR();
		CSROnlineSend dialog = new CSROnlineSend(suite, csr);
		SwingUtilities.invokeAndWait(find(dialog.getContentPane(), JButton.class, "btnSend")::doClick);
		synchronized (messages) {
			assertEquals("CSR has been sent to ca@standin.example.", messages.get(messages.size() - 1));
		}

		// from and to are the SMTP envelope addresses, checked apart from the message headers
		// parsed below.
		MailServer.Mail envelope = mail.getMails().get(mail.getMails().size() - 1);
		assertEquals(AGENT + "@mail.example", envelope.from);
		assertEquals("ca@standin.example", envelope.to);
		MimeMessage msg = lastMail();
		assertEquals("Certificate Signing Request Information", msg.getSubject());
		MimeBodyPart part = (MimeBodyPart) ((MimeMultipart) msg.getContent()).getBodyPart(0);
		assertTrue(part.getContentType(), part.isMimeType("application/pkcs10"));
		assertEquals("csrinfo.p10", part.getFileName());
		// Certifying the attached bytes proves the attachment is a complete PKCS#10 request for
		// the agent.
		X500Principal subject = ca.ca.issue(part.getInputStream().readAllBytes()).getSubjectX500Principal();
		assertTrue(subject.getName(), subject.getName().contains("CN=" + AGENT));
	}

	/** SendMail: the signed data goes out as an S/MIME p7m message through the SMTP server typed in the form. */
	@Test
	public void mailForm() throws Exception {
		P7SecurePackager packager = new P7SecurePackager(suite.getRoom());
		RawSignedData signed = packager.signData("<doc>mailed text</doc>".getBytes());
		MailForm form = new MailForm(suite, suite.getRoom());
		int before = mail.getMails().size();
		// SMTP server, user, password, subject, from, to; typed and sent on the event thread, as a user does
		String[] values = { "127.0.0.1", "", "", "Signed report", AGENT + "@mail.example", "bob@mail.example" };
		SwingUtilities.invokeAndWait(() -> {
			form.active(signed);
			int i = 0;
			for (Component k : form.getContentPane().getComponents())
				if (k instanceof JTextField) ((JTextField) k).setText(values[i++]);
			find(form.getContentPane(), JButton.class, null).doClick();
		});
		// Checked right after invokeAndWait returns, so the mail must have been delivered within
		// the click.
		assertEquals(before + 1, mail.getMails().size());
		assertFalse(form.isVisible());

		MimeMessage msg = lastMail();
		assertEquals("Signed report", msg.getSubject());
		assertEquals(AGENT + "@mail.example", msg.getFrom()[0].toString());
		assertTrue(msg.getContentType(), msg.isMimeType("application/pkcs7-mime"));
		byte[] p7m = msg.getInputStream().readAllBytes();
		byte[] exported = packager.exportSignedData(signed);
		// The p7m body must contain the packager's export of the same signed data as one unbroken
		// run of bytes.
		assertTrue("the signed data is not in the mail", indexOf(p7m, exported) >= 0);
	}

	/**
	 * Returns where part first starts in in, or -1: for in = {1,2,3}, part = {2,3} returns 1, and
	 * an empty part returns 0.
	 */
	static int indexOf(byte[] in, byte[] part) {
		for (int i = 0; i + part.length <= in.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(in, i, i + part.length), part)) return i;
		return -1;
	}
}
