package VelnoVia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.jss.asn1.ASN1Util;

import management.CertificateManager;
import management.SecureAgentManager;
import standin.CertificationAuthority;
import support.SystemBase;
import th.co.solvero.security.pki.CMS.CMSIssuerAndSerialNumber;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.SMIME.SMIMEPackager;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.X500.DName;

/**
 * Gateway: the GWInterface commands and host calls on an agent whose certificate was issued by
 * the stand-in CA, with a partner's certificate in its store and the CA registered with a nic name.
 */
public class GatewayTest {
	/**
	 * ISO is used for every byte/string conversion because iso-8859-1 maps each byte to exactly
	 * one char, so signed and enveloped output survives the round trip unchanged.
	 */
	static final String AGENT = "gw", PIN = "123456", NIC = "SCA", XML = "<po><item>pen</item></po>", ISO = "iso-8859-1";
	static File base;
	static X509Certificate mine, partner;
	static String issuer, smime, p7mTwice;
	/**
	 * Results of startProcess, taken once in setUp: entry 0 is "505" for the wrong PIN and "0" for
	 * the right one.
	 */
	static String[] wrongPinStart, start;

	/**
	 * Matches the shape of the GWInterface host methods; call fills only args and returner.
	 */
	interface Call {
		void run(byte[] b, int[] i, double[] d, String[] args, Object[] returner) throws Exception;
	}

	@BeforeClass
	public static void setUp() throws Throwable {
		base = SystemBase.install();
		SecureAgentManager manager = SystemBase.register(AGENT, PIN, "Mozilla-JSS");
		Room room = manager.signOn(AGENT, PIN);
		CertificationAuthority ca = new CertificationAuthority("CN=Stand-in Gateway CA, O=Stand-in, C=TH");
		issuer = ca.getCertificate().getSubjectX500Principal().getName();
		// The agent's request, issued and imported as a .p7b chain, made its default certificate.
		CertificateManager certs = new CertificateManager(room);
		// The "TAXID:0105" value comes back from getCertInfo as "0105" at index 15.
		CSRProfile csr = certs.requestOfflineGenerate(new DName(AGENT, "TH", "Bangkok", "TAXID:0105", "Solvero", "Bangkok", "1 Main Road", "gw@mail.example"));
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		csr.encode(der);
		mine = ca.issue(der.toByteArray());
		File p7b = new File(base, "gw.p7b");
		Files.write(p7b.toPath(), ca.chain(mine));
		certs.importChainCertificateFile(p7b.getPath(), "P7B", null);
		// Picks the imported profile by serial so that the gateway signs and opens with the
		// CA-issued certificate.
		for (CertProfile p : room.getCertificates())
			if (p.getSerialNumber().equals(mine.getSerialNumber())) manager.setDefaultCertificate(new HouseKeeper(), room, p);
		// A partner's certificate for a key pair outside the room.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(2048);
		KeyPair keys = kpg.generateKeyPair();
		partner = ca.issue(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=Partner, O=Partner, C=TH"), keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
		File cer = new File(base, "partner.cer");
		Files.write(cer.toPath(), partner.getEncoded());
		certs.importSingleCertificateFile(cer.getPath(), "CER", null);
		// The first authority gets the nic name NIC; EnvN and envelopeProcessByCANicName look
		// recipients up by it.
		Authority authority = room.getAuthorities()[0];
		authority.setNicName(NIC);
		room.updateAuthority(authority);
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		// A header, a blank CRLF line, then the XML: openSmime is expected to return exactly XML
		// from this.
		new SMIMEPackager(room).sMimeSignatureSign(("Content-Type: text/xml\r\n\r\n" + XML).getBytes(ISO)).writeTo(msg);
		smime = msg.toString(ISO);
		SMIMEPackager p7m = new SMIMEPackager(room);
		ByteArrayOutputStream once = new ByteArrayOutputStream(), twice = new ByteArrayOutputStream();
		p7m.sMimeSignatureSign(("Content-Type: text/xml\r\n\r\n" + XML).getBytes(ISO), SMIMEPackager.P7M_SIGNING_FORMAT).writeTo(once);
		// The whole once-signed P7M output is signed again as the content of a second P7M.
		p7m.sMimeSignatureSign(once.toByteArray(), SMIMEPackager.P7M_SIGNING_FORMAT).writeTo(twice);
		p7mTwice = twice.toString(ISO);
		// The room is closed before the gateway's startProcess opens its own session.
		room.close();
		wrongPinStart = call(GWInterface::startProcess, AGENT, "wrong-pin");
		start = call(GWInterface::startProcess, AGENT, PIN);
	}

	/**
	 * returner has four slots; slot 2 holds the result array, e.g. {"0", content, Base64
	 * certificate}.
	 */
	static String[] call(Call c, String... args) throws Exception {
		Object[] returner = new Object[4];
		c.run(null, null, null, args, returner);
		return (String[]) returner[2];
	}

	/** Runs the command line on the data; gives <filein>.out, or what it printed when there is none. */
	static String command(String cmd, String data, String... recipient) throws Exception {
		File in = File.createTempFile(cmd, ".xml", base);
		Files.write(in.toPath(), data.getBytes(ISO));
		// Arguments are cmd, agent, PIN and input path, followed by any recipient values, e.g.
		// {"EnvN", "gw", "123456", path, "SCA", serial}.
		String[] args = new String[4 + recipient.length];
		System.arraycopy(new String[] { cmd, AGENT, PIN, in.getPath() }, 0, args, 0, 4);
		System.arraycopy(recipient, 0, args, 4, recipient.length);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Standard output is captured because a failing command writes no .out file and only
		// prints its error, such as "! Error code:509".
		System.setOut(new PrintStream(printed, true));
		try {
			GWInterface.main(args);
		} finally {
			System.setOut(out);
		}
		File result = new File(in.getPath() + ".out");
		return result.exists() ? new String(Files.readAllBytes(result.toPath()), ISO) : printed.toString(ISO);
	}

	@Test
	public void startAndStop() throws Exception {
		assertEquals("505", wrongPinStart[0]);
		assertEquals("0", start[0]);
		assertEquals("0", call(GWInterface::stopProcess)[0]);
	}

	@Test
	public void signAndVerify() throws Exception {
		String signed = command("Sign", XML);
		assertTrue(signed, signed.contains("<item>pen</item>") && signed.contains("SignatureValue"));
		assertEquals(signed, command("Verify", signed));
		// Changing "pen" to "pin" inside the signed document must make verification fail with 521.
		assertEquals("521", call(GWInterface::verifyProcess, signed.replace("<item>pen<", "<item>pin<"))[0]);
	}

	@Test
	public void signEnvelopeAndOpen() throws Exception {
		// SignEnv names its recipient by issuer name and serial.
		String enveloped = command("SignEnv", XML, issuer, mine.getSerialNumber().toString());
		assertTrue(enveloped, enveloped.contains("EncryptedData") && !enveloped.contains("<item>"));
		assertTrue(command("Open", enveloped).contains("<item>pen</item>"));
	}

	/** Env envelopes for the partner: the agent, not the recipient, can not open it. */
	@Test
	public void envelopeForPartner() throws Exception {
		String enveloped = command("Env", XML, NIC, partner.getSerialNumber().toString());
		assertTrue(enveloped, enveloped.contains("EncryptedData") && !enveloped.contains("<item>"));
		// The envelope is only for the partner, so the agent cannot open it: 507.
		assertEquals("507", call(GWInterface::openEnvelopeProcess, enveloped)[0]);
	}

	@Test
	public void envelopeByNicNameAndOpen() throws Exception {
		String enveloped = command("EnvN", XML, NIC, mine.getSerialNumber().toString());
		assertTrue(enveloped, enveloped.contains("EncryptedData") && !enveloped.contains("<item>"));
		String[] opened = call(GWInterface::openEnvelopeProcess, enveloped);
		assertEquals(opened[1], "0", opened[0]);
		assertTrue(opened[1].contains("<item>pen</item>"));
		// Slot 2 of the open result is the recipient certificate in Base64, which must equal the
		// agent's certificate.
		assertArrayEquals(mine.getEncoded(), Base64.getMimeDecoder().decode(opened[2]));
	}

	@Test
	public void missingRecipientOrAuthority() throws Exception {
		// Serial 42 matches no certificate, so both forms give 509; the host call takes the
		// recipient as "issuer - serial".
		assertTrue(command("EnvN", XML, NIC, "42").contains("! Error code:509"));
		assertEquals("509", call(GWInterface::signAndEnvelopeProcess, XML, issuer + " - 42")[0]);
		// NOCA is no registered nic name, so the lookup fails with 532.
		assertEquals("532", call(GWInterface::envelopeProcessByCANicName, XML, "NOCA - 1")[0]);
	}

	@Test
	public void certificateInfo() throws Exception {
		// Index 3 holds the common name, 12 the decimal serial and 16 the Base64 DER of the
		// issuer-and-serial structure.
		String[] info = call(GWInterface::getCertInfo, Base64.getEncoder().encodeToString(mine.getEncoded()));
		assertEquals("0", info[0]);
		assertEquals(AGENT, info[3]);
		assertEquals(mine.getSerialNumber().toString(), info[12]);
		assertEquals("0105", info[15]);
		assertEquals(new CMSIssuerAndSerialNumber(mine),
				ASN1Util.decode(CMSIssuerAndSerialNumber.getTemplate(), Base64.getMimeDecoder().decode(info[16])));
	}

	/**
	 * An S/MIME multipart/signed message made by SMIMEPackager opens to its XML part; a changed one does not. An
	 * opaque (P7M) message signed a second time opens too.
	 */
	@Test
	public void openSmime() throws Exception {
		String[] opened = call(GWInterface::openSmime, smime);
		assertEquals(opened[1], "0", opened[0]);
		assertEquals(XML, opened[1]);
		// A changed S/MIME body must fail its signature check with 543.
		assertEquals("543", call(GWInterface::openSmime, smime.replace("<item>pen<", "<item>pin<"))[0]);
		opened = call(GWInterface::openSmime, p7mTwice);
		assertEquals(opened[1], "0", opened[0]);
		assertEquals(XML, opened[1]);
	}
}
