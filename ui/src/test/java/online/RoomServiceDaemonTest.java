package online;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import VelnoVia.P7SecurePackager;
import standin.CRLDirectory;
import standin.CRLDistributionPoint;
import support.SystemBase;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.RoomForService;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsOperator;
import th.co.solvero.security.pki.x.CRL.CRLDataPackage;
import th.co.solvero.security.pki.x.CRL.CRLProfile;

/**
 * The room service daemon with the CRL download: while the room is open, the service side of the same room fetches the
 * CA's CRL over HTTP and over LDAP and writes it and a CRL trusted policy to disk; the room's daemon
 * picks both up, and verification then reports the revoked certificate.
 */
public class RoomServiceDaemonTest {
	static final String AGENT = "daemon1";
	static StandInCA ca;
	static CRLDistributionPoint http;
	static CRLDirectory ldap;

	@BeforeClass
	public static void openRoom() throws Throwable {
		// JNDI hands back the CRL the directory keeps as a serialized byte array only when allowed to
		System.setProperty("com.sun.jndi.ldap.object.trustSerialData", "true");
		SystemBase.install();
		ca = new StandInCA(SystemBase.register(AGENT, "pin-1234", "Mozilla-JSS").signOn(AGENT, "pin-1234"));
		http = new CRLDistributionPoint(ca.ca, 0);
		ldap = new CRLDirectory(ca.ca, 0, "o=standin", "cn=crl");
		ca.register(StandInCA.local(ServiceName.CRL, ProtocolName.HTTP, http.getPort(), "/ca.crl"));
	}

	@AfterClass
	public static void stop() {
		http.stop();
		ldap.stop();
	}

	/**
	 * With no destination the transfer goes to the CRL service registered for the CA, here the
	 * HTTP distribution point; otherwise it goes to the given service.
	 */
	static CRLProfile fetch(PKITrnsOperator oper, AuthorityService dest) throws Exception {
		oper.setRequest(new CRLDataPackage());
		if (dest == null) oper.transfer();
		else oper.transfer(dest);
		return ((CRLDataPackage) oper.getPKITrnsPkg().getResponsePackage()).getCRL();
	}

	@Test
	public void roomServiceDaemon() throws Exception {
		Room room = ca.room;
		// The service side of the same agent's room. Trust and CRLs are set here, not on ca.room,
		// so the room only sees them through its daemon.
		RoomForService service = new HouseKeeper().getRoomForService(AGENT);
		ca.trust(service, ServiceName.CRL);
		PKITrnsOperator oper = PKITrnsOperator.getInstance(service);
		// the service keeps the CA's CRL, then the newer one after the CA revokes the agent's certificate
		CRLProfile overHttp = fetch(oper, null);
		// This CRL was fetched before the revocation, so the agent's certificate must not be on
		// it.
		assertNull(overHttp.getRevokedCert(ca.agentCert));
		service.keepCRL(overHttp);
		ca.ca.revoke(ca.agentCert.getX509Cert().getSerialNumber());
		Thread.sleep(1000); // a CRL's thisUpdate counts whole seconds
		CRLProfile overLdap = fetch(oper, StandInCA.local(ServiceName.CRL, ProtocolName.LDAP, ldap.getPort(), "o=standin,cn=crl"));
		assertNotNull(overLdap.getRevokedCert(ca.agentCert));
		service.keepCRL(overLdap);

		String issuer = CRLProfile.getCRLIssuerName(ca.agentCert);
		// Polls up to 700 × 100 ms = 70 s until the room has both the CRL policy and a CRL listing
		// the agent. The two asserts after it tell which of the two never arrived.
		for (int i = 0; i < 700 && !(room.getTrustedPolicyTaker().isCRLEnable() && room.getCRLList().getProfile(issuer) != null
				&& room.getCRLList().getProfile(issuer).getRevokedCert(ca.agentCert) != null); i++)
			Thread.sleep(100);
		assertTrue("trusted policy change not picked up", room.getTrustedPolicyTaker().isCRLEnable());
		assertNotNull("CRL register change not picked up", room.getCRLList().getProfile(issuer).getRevokedCert(ca.agentCert));
		// Both daemon jobs must have started for the room to pick up the changes; the log lines
		// prove they ran.
		String log = new String(Files.readAllBytes(new File(room.getLogLocaltion(), "room.log").toPath()));
		assertTrue(log, log.contains("room token checker take begine"));
		assertTrue(log, log.contains("Room configuration updater take begine"));

		// The packager works on the room, not the service, so the refusal shows the daemon's
		// pickup took effect.
		P7SecurePackager packager = new P7SecurePackager(room);
		try {
			packager.signerVerify(packager.signData("<doc>signed text</doc>".getBytes()), ca.agentCert);
			fail("a revoked certificate passed");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("certificate was revoked"));
		}
	}
}
