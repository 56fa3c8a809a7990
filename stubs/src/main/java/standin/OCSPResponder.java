/*
 * Stand-in for the CA's OCSP responder (RFC 6960 over HTTP POST, application/ocsp-request). Each
 * request is parsed with BouncyCastle and answered with a BasicOCSPResponse signed by the stand-in
 * CA's key: good for a certificate of this CA, revoked for a serial the CA has revoked, unknown for
 * a certificate of another issuer; malformedRequest for a body that is no OCSP request.
 */
package standin;

import java.io.IOException;
import java.util.Date;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;

public class OCSPResponder extends HttpHost {
	private final CertificationAuthority ca;

	/** Listens on 127.0.0.1 at the port (0 picks a free one), any path. */
	public OCSPResponder(CertificationAuthority ca, int port) throws IOException {
		super("application/ocsp-response");
		this.ca = ca;
		start(port);
	}

	byte[] answer(HttpExchange ex) throws Exception {
		OCSPReq req;
		try {
			req = new OCSPReq(ex.getRequestBody().readAllBytes());
		} catch (IOException e) {
			return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
		}
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
		X509CertificateHolder caCert = new JcaX509CertificateHolder(ca.getCertificate());
		BasicOCSPRespBuilder b = new JcaBasicOCSPRespBuilder(ca.getCertificate().getPublicKey(),
				digests.get(CertificateID.HASH_SHA1));
		Date now = new Date();
		for (Req r : req.getRequestList()) {
			CertificateID id = r.getCertID();
			CertificateStatus status = CertificateStatus.GOOD;
			if (!id.matchesIssuer(caCert, digests))
				status = new UnknownStatus();
			else if (ca.isRevoked(id.getSerialNumber()))
				status = new RevokedStatus(now, CRLReason.unspecified);
			b.addResponse(id, status, now, new Date(now.getTime() + 24 * 3600 * 1000L), null);
		}
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(
				new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivateKey()),
				new X509CertificateHolder[] { caCert }, now)).getEncoded();
	}
}
