package online;

import static org.junit.Assert.*;

import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import VelnoVia.P7SecurePackager;
import standin.OCSPResponder;
import standin.TimestampAuthority;
import support.SystemBase;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.Timestamp.TimestampOperator;
import th.co.solvero.security.pki.x.Timestamp.TimestampResponseInfo;
import th.co.solvero.security.pki.x.Timestamp.TimestampTokenInfo;

/** Signed data verification and online transport with trusted policies on: signature verification asks the OCSP stand-in; the TSA stand-in stamps a digest. */
public class OnlineVerifyTest {
	static StandInCA ca;
	static OCSPResponder ocsp;
	static TimestampAuthority tsa;

	@BeforeClass
	public static void openRoom() throws Throwable {
		SystemBase.install();
		ca = new StandInCA(SystemBase.register("online1", "pin-1234", "Mozilla-JSS").signOn("online1", "pin-1234"));
		ocsp = new OCSPResponder(ca.ca, 0);
		tsa = new TimestampAuthority(ca.ca, 0);
		ca.register(StandInCA.local(ServiceName.OCSP, ProtocolName.HTTP, ocsp.getPort(), "/ocsp"));
		ca.register(StandInCA.local(ServiceName.TIMESTAMP, ProtocolName.HTTP, tsa.getPort(), "/tsa"));
	}

	@AfterClass
	public static void stop() {
		ocsp.stop();
		tsa.stop();
	}

	/** Verify in the Signed Data Viewer: good while the CA's responder says good, refused once the CA revokes the certificate. */
	@Test
	public void ocspVerify() throws Exception {
		// Only OCSP is trusted, so this verification asks the responder and not a CRL about the
		// signer.
		ca.trust(ca.room, ServiceName.OCSP);
		P7SecurePackager packager = new P7SecurePackager(ca.room);
		RawSignedData signed = packager.signData("<doc>signed text</doc>".getBytes());
		// Passes before the revocation, so the refusal below comes only from the changed
		// certificate status and not from the signed data.
		packager.signerVerify(signed, ca.agentCert);
		ca.ca.revoke(ca.agentCert.getX509Cert().getSerialNumber());
		try {
			packager.signerVerify(signed, ca.agentCert);
			fail("a revoked certificate passed");
		} catch (Exception e) {
			// The OCSP path words it "Certificate is revoked"; the CRL path in
			// RoomServiceDaemonTest says "certificate was revoked".
			assertTrue(e.getMessage(), e.getMessage().contains("Certificate is revoked"));
		}
	}

	/** A timestamp request to the trusted TSA is answered with a granted token over the same digest. */
	@Test
	public void timestamp() throws Exception {
		ca.trust(ca.room, ServiceName.TIMESTAMP);
		// The digest is made with the room's policy algorithm, so the token's digest and algorithm
		// OID must match it exactly.
		AlgorithmProfile sha = ca.room.getCryptoPolicyTaker().getMessageDigestAlgo();
		byte[] digest = MessageDigest.getInstance(sha.getName()).digest("document".getBytes());
		TimestampResponseInfo res = new TimestampOperator(ca.room).sign(digest, sha);
		assertTrue(res.getStatusMessage(), res.getStatus());
		TimestampTokenInfo token = res.getTokenInfo();
		assertArrayEquals(digest, token.getDigest());
		assertEquals(sha.getOID(), token.getDigestAlgoOID());
		// A zero nonce would mean the request carried none.
		assertNotEquals(java.math.BigInteger.ZERO, token.getNonce());
	}
}
