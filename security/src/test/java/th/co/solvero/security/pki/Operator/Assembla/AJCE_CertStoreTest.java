/*
 * Tests that AJCE_CertStore keeps certificates as folders under the directory named by
 * assembla.dir, and that its failures reach the caller as exceptions. A user certificate and its
 * issuing CA certificate are stored together in one call. The TrustedCertificates count goes from
 * one to zero once the user certificate is removed. An empty file then takes the place of the
 * ADDRESSBOOK folder, and storing must throw CertStoreUpdateFailException. A text file placed in
 * ROOT must make listing throw CertStoreAccessFailException.
 */
package th.co.solvero.security.pki.Operator.Assembla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.Test;
import standin.CertificationAuthority;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Operation.CertStoreAccessFailException;
import th.co.solvero.security.pki.Operation.CertStoreOperation;
import th.co.solvero.security.pki.Operation.CertStoreUpdateFailException;

/** The Windows certificate stores, folders under assembla.dir with the stand-in provider. */
public class AJCE_CertStoreTest {

	/** Certificates are stored and removed; a store that cannot be written or read says so. */
	@Test
	public void storeFailuresReachTheCaller() throws Exception {
		File dir = Files.createTempDirectory("assembla").toFile();
		// The property is set before AJCE_CertStore.getInstance is called below.
		System.setProperty("assembla.dir", dir.getPath());
		CertificationAuthority ca = new CertificationAuthority("CN=Store CA, C=TH");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		// The CA issues the certificate from a PKCS#10 request built by BouncyCastle, and
		// CertProfile wraps the issued certificate.
		CertProfile user = new CertProfile(ca.issue(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=Store User, C=TH"),
				pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded()));
		CertStoreOperation store = AJCE_CertStore.getInstance();
		store.setCerts(new CertProfile[] { user, new CertProfile(ca.getCertificate()) });
		// Only one of the two stored certificates is counted in TrustedCertificates.
		assertEquals(1, store.getCerts("TrustedCertificates").getList().size());
		store.removeCert(user);
		assertEquals(0, store.getCerts("TrustedCertificates").getList().size());

		// the address book's folder taken by a file
		new File(dir, "ADDRESSBOOK").delete();
		// An empty file named ADDRESSBOOK stands where the address book folder was.
		Files.write(new File(dir, "ADDRESSBOOK").toPath(), new byte[0]);
		try {
			// fail is reached only when no exception is thrown, so the store must report the
			// failed write.
			store.setCert(user);
			fail("setCert stored nothing without an error");
		} catch (CertStoreUpdateFailException e) {
		}
		try {
			// The batch call has to report the same failure as the single one.
			store.setCerts(new CertProfile[] { user });
			fail("setCerts stored nothing without an error");
		} catch (CertStoreUpdateFailException e) {
		}
		// a damaged file in the root store
		new File(dir, "ROOT").mkdir();
		// mkdir does nothing if ROOT already exists. The file is given a .cer name but its content
		// is not a certificate.
		Files.write(new File(dir, "ROOT/damaged.cer").toPath(), "not a certificate".getBytes());
		try {
			// Listing every store with no store name must also run into the damaged file and throw
			// CertStoreAccessFailException.
			store.getCerts();
			fail("an unreadable store listed without an error");
		} catch (CertStoreAccessFailException e) {
		}
	}
}
