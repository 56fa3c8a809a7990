/*
 * Opens a TLS connection through JSS to a host on port 443 and exchanges raw HTTP text over it.
 * The constructor sets a cipher default and creates a handshake listener. openConnect wraps a
 * plain TCP socket in an SSLSocket with an approval callback built from the secure store operator,
 * forces the handshake and registers the listener. setRequest or download then writes a request,
 * and getResponse reads the whole reply until the stream ends and prints it, as the listener's
 * callback also does after printing the session status.
 */
package th.co.solvero.security.pki.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import org.mozilla.jss.ssl.SSLCertificateApprovalCallback;
import org.mozilla.jss.ssl.SSLClientCertificateSelectionCallback;
import org.mozilla.jss.ssl.SSLHandshakeCompletedEvent;
import org.mozilla.jss.ssl.SSLHandshakeCompletedListener;
import org.mozilla.jss.ssl.SSLSecurityStatus;
import org.mozilla.jss.ssl.SSLSocket;
import org.mozilla.jss.ssl.TestClientCertificateSelectionCallback;

import th.co.solvero.security.pki.Operator.SecureStoreOperator;

public class HTTPSOperator {
	private SecureStoreOperator sso;
	private SSLSocket socket;
	private String hostName;
	/**
	 * A fixed port; nothing shown here changes it.
	 */
	private int portNumber = 443;
	SSLHandshakeCompletedListener listener = null;

	// Cipher suite ids
	static final int cipherSuites[] = { 4, 10, 9, 3, 6, 1, 0 };

	public HTTPSOperator(SecureStoreOperator oper, String host)
			throws SocketException {
		super();
		this.hostName = host;
		this.sso = oper;
		SSLSocket.setCipherPreferenceDefault(4, true);
		this.listener = new HTTPSOperator.ClientHandshakeCB(this);
	}

	public void openConnect() throws IOException {
		SSLCertificateApprovalCallback approvalCallback = new JSSCertApprovalCallback(
				sso);
		SSLClientCertificateSelectionCallback certSelectionCallback = new TestClientCertificateSelectionCallback();
		Socket tcpSocket = new Socket(InetAddress.getByName(this.hostName),
				this.portNumber);
		// The approval callback decides whether the server certificate is accepted. The selection
		// callback picks a client certificate if the server asks for one.
		socket = new SSLSocket(tcpSocket, this.hostName, approvalCallback,
				certSelectionCallback);
		socket.forceHandshake();
		socket.addHandshakeCompletedListener(listener);
	}

	public void download(String fileName) throws IOException {
		// For /index.html this builds GET /index.html HTTP/1.0 plus CRLF. setRequest then appends
		// a second CRLF, which ends the header block, so the request goes out with no headers.
		this.setRequest("GET " + fileName + " HTTP/1.0\r\n");
	}

	public void setRequest(String command) throws IOException {
		PrintWriter writer = new PrintWriter(this.socket.getOutputStream());
		// Ends the command with CRLF and flushes the writer without closing it, so the socket's
		// output stream stays open for the response.
		String req = command + "\r\n";
		writer.write(req);
		writer.flush();
	}

	public void close() {
		// On failure the socket reference is dropped; on success the field still holds the closed
		// socket.
		try {
			this.socket.close();
		} catch (IOException e) {
			this.socket = null;
		}
	}

	/**
	 * Reading stops only at end of stream, so this blocks until the server closes its side. The
	 * bytes are decoded with the platform charset.
	 */
	public void getResponse() throws IOException {
		InputStream reader = socket.getInputStream();
		System.out.println("Read the data from connection ...");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int x;
		while ((x = reader.read()) > -1)
			buffer.write(x);
		reader.close();
		System.out.println("Read finished ....");
		System.out.println("Data:" + new String(buffer.toByteArray()));
		buffer.close();
	}

	public void getResponse(SSLSecurityStatus status) throws IOException {
		System.out.println("Socket Cipher is:" + status.getCipher());
		System.out.println("Socket status is:" + status.toString());
		InputStream reader = socket.getInputStream();
		System.out.println("Read the data from connection ...");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int x;
		while ((x = reader.read()) > -1)
			buffer.write(x);
		reader.close();
		System.out.println("Read finished ....");
		System.out.println("Data:" + new String(buffer.toByteArray()));
		buffer.close();
	}

	/**
	 * Reacts to a finished handshake by printing the status and reply. Any exception is only
	 * printed, so it never reaches the code that drives the socket.
	 */
	class ClientHandshakeCB implements SSLHandshakeCompletedListener {
		HTTPSOperator oper = null;

		ClientHandshakeCB(HTTPSOperator oper) {
			super();
			this.oper = oper;
		}

		public void handshakeCompleted(SSLHandshakeCompletedEvent event) {
			try {
				oper.getResponse(event.getStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
