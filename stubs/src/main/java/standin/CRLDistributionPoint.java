/*
 * Stand-in for the CA's CRL distribution point on a web server (HTTP GET of a .crl URL). Every
 * request gets a fresh CRL of the stand-in CA's revoked serials, signed by the CA's key, as DER
 * with the type application/pkix-crl.
 */
package standin;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;

public class CRLDistributionPoint extends HttpHost {
	private final CertificationAuthority ca;

	/** Listens on 127.0.0.1 at the port (0 picks a free one), any path. */
	public CRLDistributionPoint(CertificationAuthority ca, int port) throws IOException {
		super("application/pkix-crl");
		this.ca = ca;
		start(port);
	}

	byte[] answer(HttpExchange ex) throws Exception {
		return ca.crl();
	}
}
