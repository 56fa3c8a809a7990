package online;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import management.CertificateManager;
import standin.CertificationAuthority;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.BasicRoom;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.Trusted.TrustedPolicies;
import th.co.solvero.security.pki.X500.DName;

/**
 * Test helper for the online PKI jobs: the stand-in CA certifies the agent of an open room (request
 * generated on the room's token, certificate and CA imported as the Certificate Manager does) and is
 * registered there as an authority whose services point at stand-in hosts on loopback.
 */
final class StandInCA {
	final CertificationAuthority ca;
	final Room room;
	final CertProfile agentCert, caCert;

	StandInCA(Room room) throws Exception {
		this.room = room;
		// One new CA per helper, so each test class has its own issuer and revocation list.
		ca = new CertificationAuthority("CN=Stand-in CA, O=Stand-in, C=TH");
		CertificateManager certs = new CertificateManager(room);
		String id = room.getOwner().getId();
		// The request is generated on the room's token, so the agent's key pair stays there and
		// only the CSR is encoded for the CA.
		CSRProfile csr = certs.requestOfflineGenerate(new DName(id, "TH", "Bangkok", "IT", "Solvero", "Bangkok", "1 Main Road", id + "@mail.example"));
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		csr.encode(der);
		File dir = Files.createTempDirectory("standin").toFile();
		File caFile = new File(dir, "ca.cer"), certFile = new File(dir, "agent.cer");
		// The CA certificate is imported first, so it is already in the room when the agent
		// certificate issued by it comes in.
		Files.write(caFile.toPath(), ca.getCertificate().getEncoded());
		Files.write(certFile.toPath(), ca.issue(der.toByteArray()).getEncoded());
		certs.importSingleCertificateFile(caFile.getPath(), "CER", null);
		certs.importSingleCertificateFile(certFile.getPath(), "CER", null);
		// Assumes these two imports are the room's only certificate and only CA certificate.
		agentCert = room.getFirstCertificate();
		caCert = room.getCaCertificates()[0];
	}

	/** Registers (or updates) the CA with the service, as CA Register does. */
	void register(AuthorityService service) throws Exception {
		// An existing entry is reused, so a later call changes the same authority instead of
		// adding a second one.
		Authority auth = room.getAuthority(caCert.getAuthorityName());
		if (auth == null) auth = Authority.getInstance(caCert);
		auth.setService(service);
		room.updateAuthority(auth);
	}

	/** The CA's service on this machine (127.0.0.1). */
	static AuthorityService local(ServiceName name, ProtocolName protocol, int port, String path) {
		return new AuthorityService(name, protocol, port, "127.0.0.1", path);
	}

	/** Enables the trusted policies of a room for exactly the given services of this CA, as Trusted Policies does. */
	void trust(BasicRoom room, ServiceName... services) throws Exception {
		// A new policy set each call, with every service set to true or false, so services trusted
		// by an earlier call are switched off.
		TrustedPolicies tp = new TrustedPolicies();
		tp.setEnable(true);
		for (ServiceName s : ServiceName.getAllServiceName())
			tp.setService(s, caCert.getAuthorityName(), java.util.Arrays.asList(services).contains(s));
		room.setTrustedPolicies(tp);
	}
}
