package management;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.CertificationAuthority;
import support.SystemBase;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.CertStoreList;
import th.co.solvero.security.pki.HouseKeeping.CertStoreProfile;
import th.co.solvero.security.pki.HouseKeeping.CertStoreParams;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operator.DBCertStore;

/**
 * The database cert store set in the room's PKI repositories, on the PostgreSQL that .ci/postgres.sh starts.
 * The database is CRYPTOGA_DB_URL, CRYPTOGA_DB_USER, CRYPTOGA_DB_PASSWORD (system properties cryptoga.db.url, ...).
 */
public class DatabaseCertStoreTest {
	static final String URL = setting("url", "jdbc:postgresql://127.0.0.1:5432/cryptoga");
	static final String USER = setting("user", "cryptoga"), PASSWORD = setting("password", "cryptoga");
	static Connection db;
	static Room room;
	static CertificationAuthority ca;

	static String setting(String name, String loopbackDefault) {
		String value = System.getProperty("cryptoga.db." + name, System.getenv("CRYPTOGA_DB_" + name.toUpperCase()));
		return value != null ? value : loopbackDefault;
	}

	/** A fresh copy of the shipped schema holding the stand-in CA's certificate and a damaged one, and the agent's open room. */
	@BeforeClass
	public static void setUp() throws Throwable {
		try {
			db = DriverManager.getConnection(URL, USER, PASSWORD);
		} catch (SQLException e) {
			// SQL state class 08: no database answers there
			Assume.assumeFalse("no database at " + URL + ": " + e.getMessage(), String.valueOf(e.getSQLState()).startsWith("08"));
			throw e;
		}
		try (Statement st = db.createStatement(); InputStream schema = DBCertStore.class.getResourceAsStream("DBCertStore.sql")) {
			st.execute("DROP TABLE IF EXISTS CertMapping, CertGroupping, Certification, CertGroup");
			st.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
		}
		ca = new CertificationAuthority("CN=Stand-in CA, O=Stand-in, C=TH");
		CertProfile caCert = new CertProfile(ca.getCertificate());
		try (PreparedStatement cert = db.prepareStatement("INSERT INTO Certification (CertID, SubjectName, Cert) VALUES (?, ?, ?)");
				PreparedStatement group = db.prepareStatement("INSERT INTO CertGroupping (CertID, CertGroupID) VALUES (?, ?)")) {
			cert.setString(1, DBCertStore.getCertID(caCert));
			cert.setString(2, ca.getCertificate().getSubjectX500Principal().getName());
			cert.setBytes(3, ca.getCertificate().getEncoded());
			cert.executeUpdate();
			group.setString(1, DBCertStore.getCertID(caCert));
			group.setInt(2, DBCertStore.ROOT_CERT_GROUP);
			group.executeUpdate();
			cert.setString(1, "damaged");
			cert.setString(2, "CN=Damaged");
			cert.setBytes(3, "not a certificate".getBytes());
			cert.executeUpdate();
			group.setString(1, "damaged");
			group.setInt(2, DBCertStore.TRUSTED_CERT_GROUP);
			group.executeUpdate();
		}
		SystemBase.install();
		room = SystemBase.register("dbstore1", "pin-1234", "Mozilla-JSS").signOn("dbstore1", "pin-1234");
	}

	/**
	 * Set and saved as PKI Repositories' OK does, the store shows the database's CA certificate in the room; a
	 * certificate imported and the CA removed through the Certificate Manager reach the tables on the daemon's reload,
	 * though the damaged certificate fails every load.
	 */
	@Test
	public void certificatesBetweenRoomAndDatabase() throws Exception {
		X509Certificate issued = issue("CN=Somchai, O=Other People, C=TH");
		File cer = File.createTempFile("issued", ".cer");
		cer.deleteOnExit();
		Files.write(cer.toPath(), issued.getEncoded());
		CertStoreProfile store = (CertStoreProfile) room.getSecureStoreOperator().getSupportedCertStore().get(0);
		CertStoreParams params = store.getParams();
		params.setValue("DriverClass", "org.postgresql.Driver");
		params.setValue("DriverURL", URL);
		params.setValue("User", USER);
		params.setValue("Password", PASSWORD);
		store.stop();
		store.setEnabled(true);
		store.setParams(params);
		CertStoreList list = room.getCertStoreList();
		list.setCertStoreProfile(store);
		room.save(list);
		assertTrue(room.getSecureStoreOperator().getCertStoreProfile().getCertStore() instanceof DBCertStore);
		CertProfile[] cas = room.getCaCertificates();
		assertEquals(1, cas.length);
		assertEquals(ca.getCertificate(), cas[0].getX509Cert());

		CertificateManager manager = new CertificateManager(room);
		manager.importSingleCertificateFile(cer.getPath(), "cer", null);
		manager.deleteCertificate("CA Certificate", 0);

		// DBCertStoreUpdater runs 1 s after the store starts (the changes above are made before), then every 30 s
		long end = System.currentTimeMillis() + 70000;
		while (!(room.getCaCertificates().length == 0 && room.getTrustedCertificates().length == 1)
				&& System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals(0, room.getCaCertificates().length);
		assertEquals(issued, room.getTrustedCertificates()[0].getX509Cert());
		try (Statement st = db.createStatement();
				ResultSet rs = st.executeQuery("SELECT A.CertID, A.CommonName, A.Cert, C.CertGroupID FROM Certification A, CertGroupping C"
						+ " WHERE A.CertID = C.CertID AND A.CertID <> 'damaged'")) {
			assertTrue(rs.next());
			assertEquals(DBCertStore.getCertID(new CertProfile(issued)), rs.getString(1));
			assertEquals("Somchai", rs.getString(2));
			assertArrayEquals(issued.getEncoded(), rs.getBytes(3));
			assertEquals(DBCertStore.TRUSTED_CERT_GROUP, rs.getInt(4));
			assertFalse(rs.next());
		}
	}

	/** A certificate from the stand-in CA for a new JDK key pair. */
	static X509Certificate issue(String dn) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		return ca.issue(new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded());
	}
}
