/*
 * Common part of the stand-ins for outside web hosts (OCSP responder, time-stamping authority, CRL
 * distribution point, file upload host): a JDK HttpServer on a loopback port that hands each request
 * to the stand-in and sends its answer back with the host's content type; a request the stand-in
 * cannot take (IllegalArgumentException) gets 400 and the reason as text.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

abstract class HttpHost {
	private final String type;
	private HttpServer server;

	HttpHost(String type) {
		this.type = type;
	}

	/** Listens on 127.0.0.1 at the port (0 picks a free one), any path. */
	void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The body of the answer to the request. */
	abstract byte[] answer(HttpExchange ex) throws Exception;

	private void handle(HttpExchange ex) throws IOException {
		byte[] body;
		int code = 200;
		try {
			body = answer(ex);
			ex.getResponseHeaders().set("Content-Type", type);
		} catch (IllegalArgumentException e) {
			code = 400;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
		} catch (Exception e) {
			throw new IOException(e);
		}
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
