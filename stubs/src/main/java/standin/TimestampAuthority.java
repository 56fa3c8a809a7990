/*
 * Stand-in for the time-stamping authority (RFC 3161 over HTTP POST, application/timestamp-query).
 * On start it gets its own signing certificate (extended key usage timeStamping) from the stand-in
 * CA; each request is parsed with BouncyCastle and answered with a TimeStampResp whose token is
 * signed with that key over the request's imprint, nonce and the current time (policy 2.999.1,
 * the example arc); a request that does not parse, or asks for an unknown digest, is rejected.
 */
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;

public class TimestampAuthority extends HttpHost {
	private final TimeStampResponseGenerator generator;
	private BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());

	/** Listens on 127.0.0.1 at the port (0 picks a free one), any path. */
	public TimestampAuthority(CertificationAuthority ca, int port) throws Exception {
		super("application/timestamp-reply");
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair pair = kpg.generateKeyPair();
		Date now = new Date();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
				X500Name.getInstance(ca.getCertificate().getSubjectX500Principal().getEncoded()), serial,
				new Date(now.getTime() - 60000), new Date(now.getTime() + 365L * 24 * 3600 * 1000),
				new X500Name("CN=Stand-in TSA"), pair.getPublic());
		b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivateKey())));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pair.getPrivate(), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("2.999.1"));
		tokens.addCertificates(new JcaCertStore(Arrays.asList(cert, ca.getCertificate())));
		generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		start(port);
	}

	byte[] answer(HttpExchange ex) throws Exception {
		TimeStampRequest req;
		try {
			req = new TimeStampRequest(ex.getRequestBody().readAllBytes());
		} catch (IOException e) {
			return generator.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
					"request body is no TimeStampReq").getEncoded();
		}
		return generator.generate(req, nextSerial(), new Date()).getEncoded();
	}

	private synchronized BigInteger nextSerial() {
		serial = serial.add(BigInteger.ONE);
		return serial;
	}
}
