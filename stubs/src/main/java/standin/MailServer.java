/*
 * Stand-in for the mail host (SMTP server) the suite sends to: the CA's mail intake that takes
 * certificate requests (CSR Online Send) and the user's mail server behind SendMail (MailForm).
 * The SMTP work is SubEthaSMTP's; this keeps every message received on a loopback port (and writes
 * it as a .eml file when given a folder).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.subethamail.smtp.server.SMTPServer;

public class MailServer {

	/** One message as received for one recipient: envelope sender and recipient, raw message text. */
	public static class Mail {
		public String from, to;
		public byte[] data;
	}

	private final SMTPServer server;
	private final List<Mail> mails = new ArrayList<Mail>();

	/** Listens on 127.0.0.1 at the port (0 picks a free one); folder may be null. */
	public MailServer(int port, File folder) {
		server = SMTPServer.port(port).bindAddress(InetAddress.getLoopbackAddress())
				.messageHandler((context, from, to, data) -> {
					Mail mail = new Mail();
					mail.from = from;
					mail.to = to;
					mail.data = data;
					synchronized (mails) {
						mails.add(mail);
						if (folder != null) try {
							folder.mkdirs();
							Files.write(new File(folder, "mail" + mails.size() + ".eml").toPath(), data);
						} catch (IOException e) {
							throw new UncheckedIOException(e);
						}
					}
				}).build();
		server.start();
	}

	public int getPort() {
		return server.getPortAllocated();
	}

	/** The messages received so far, oldest first. */
	public List<Mail> getMails() {
		synchronized (mails) {
			return new ArrayList<Mail>(mails);
		}
	}

	public void stop() {
		server.stop();
	}
}
