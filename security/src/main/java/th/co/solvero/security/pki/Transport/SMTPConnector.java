package th.co.solvero.security.pki.Transport;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Mails a package to the recipients as one attachment; the mail server is the host and port of
 * the service URL. Nothing comes back, so the response package stays as it is.
 */
public class SMTPConnector implements TransportConnector {
	/**
	 * Holds both the properties passed in and the host, port and auth settings that open and
	 * setAuthen add.
	 */
	private Properties props = new Properties();
	private EmailAuthenticator authen;
	private InternetAddress sender;
	private List recipients = new ArrayList();
	private String contentType;
	private boolean tracing;

	public SMTPConnector(PasswordAuthentication authenToken, String url, ProtocolProperties props) throws UnSupportProtocolPropertyException {
		setProps(props);
		open(authenToken, url, true, true);
	}

	/**
	 * java.net.URL has no handler for smtp, so host and port are cut out of SMTP://host:port/path
	 * by hand.
	 */
	public void open(PasswordAuthentication authenToken, String url, boolean readable, boolean writable) {
		String svcPnt = url;
		if (svcPnt.indexOf("://") > -1) svcPnt = svcPnt.substring(svcPnt.indexOf("://")+3);
		if (svcPnt.indexOf("/") > -1) svcPnt = svcPnt.substring(0, svcPnt.indexOf("/"));
		if (svcPnt.indexOf(":") > -1) {
			props.setProperty("mail.smtp.port", svcPnt.substring(svcPnt.indexOf(":")+1));
			svcPnt = svcPnt.substring(0, svcPnt.indexOf(":"));
		}
		props.setProperty("mail.smtp.host", svcPnt);
		setAuthen(authenToken);
	}

	public void lock() {
	}

	public void release() {
	}

	public void close() {
	}

	/**
	 * As in MailForm, a token with a blank user name sends no credentials.
	 */
	public void setAuthen(PasswordAuthentication authenToken) {
		// Without usable credentials, authen stays null and mail.smtp.auth is left unset.
		if (authenToken != null && authenToken.getUserName().trim().length() > 0) {
			authen = new EmailAuthenticator();
			authen.setPasswordAuthentication(new javax.mail.PasswordAuthentication(
					authenToken.getUserName(), new String(authenToken.getPassword())));
			props.setProperty("mail.smtp.auth", "true");
		}
	}

	public void setSender(String addr) throws IllegalArgumentException {
		try {
			sender = new InternetAddress(addr);
		} catch (AddressException e) {
			throw new IllegalArgumentException("Invalid sender address "+addr+", "+e.getMessage());
		}
	}

	public void addRecipient(String addr) throws IllegalArgumentException {
		try {
			recipients.add(new InternetAddress(addr));
		} catch (AddressException e) {
			throw new IllegalArgumentException("Invalid recipient address "+addr+", "+e.getMessage());
		}
	}

	/**
	 * Content type of the attachment; when none is set, the package's own content type is used.
	 */
	public void setContentType(String contentType) throws IllegalArgumentException {
		this.contentType = contentType;
	}

	public void setMethod(String method) {
	}

	/**
	 * One message: the subject comes from the package header, and the package is the only part,
	 * named by the header file name and sent in Base64.
	 */
	public void send(TransportPackage pkg) throws IOException {
		try {
			// A new session is built for every send, so property and trace changes take effect on
			// the next message.
			Session session = Session.getInstance(props, authen);
			session.setDebug(tracing);
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(sender);
			// Every recipient goes on the To line.
			for (int i = 0; i < recipients.size(); i++)
				msg.addRecipient(Message.RecipientType.TO, (InternetAddress) recipients.get(i));
			msg.setSubject(pkg.getHeader().getSubject());

			MimeBodyPart part = new MimeBodyPart();
			// ByteArrayDataSource reads the whole package stream into memory before sending.
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(pkg.getInputStream(),
					contentType != null ? contentType : pkg.getContentType())));
			part.setFileName(pkg.getHeader().getFileName());
			part.setHeader("Content-Transfer-Encoding", "base64");
			MimeMultipart content = new MimeMultipart();
			content.addBodyPart(part);
			msg.setContent(content);

			Transport.send(msg);
		} catch (MessagingException e) {
			// The mail error is kept as the cause.
			throw new IOException("Mail to "+props.getProperty("mail.smtp.host")+" failed, "+e.getMessage(), e);
		}
	}

	public void receive(TransportPackage pkg) {
	}

	/**
	 * Both request forms only send; nothing is read into res.
	 */
	public void multipartRequest(TransportPackage req, TransportPackage res) throws IOException {
		send(req);
	}

	public void inLineRequest(TransportPackage req, TransportPackage res) throws IOException {
		send(req);
	}

	/**
	 * Applied as session debug on the next send.
	 */
	public void setTraceMode(boolean tracing) {
		this.tracing = tracing;
	}

	/**
	 * Every SMTP property goes into the mail session as is, e.g. mail.smtp.starttls.enable. The
	 * constructor sets them before open, so host and port from the URL win.
	 */
	public void setProps(ProtocolProperties props) throws UnSupportProtocolPropertyException {
		if (props != null) {
			// Only SMTP properties are accepted. Any other kind throws, naming both protocols.
			if (props instanceof SMTPProtocolProperties)
				this.props.putAll(props);
			else
				throw new UnSupportProtocolPropertyException(TransportProtocol.SMTP_PROTOCOL, props.getProtocolName());
		}
	}
}
