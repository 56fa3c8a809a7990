/*
 * Tests certificate request generation on a JSDP token, reading CSRProfile from DER and PEM, and
 * decoding the CRL distribution point and O/R address attribute extensions. Each test builds or
 * checks its structures with BouncyCastle, so the program's encoders and decoders are compared
 * against an independent library. The token test follows a fixed order: build the token in a
 * temporary directory, lock it with a PIN, open it for an agent, then have its store generate the
 * request. An issued certificate is then used to look up the private key in that same store.
 */
package th.co.solvero.security.pki.Certification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HexFormat;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.Test;
import org.mozilla.jss.asn1.ASN1Util;

import standin.CertificationAuthority;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Certification.Extension.BuiltInDomainDefinedAttributes;
import th.co.solvero.security.pki.Certification.Extension.CRLDistributionPoints;
import th.co.solvero.security.pki.Certification.Extension.ExtensionAttributes;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.Engine.SecureProviderType;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;
import th.co.solvero.security.pki.X500.DName;

/**
 * Certificate request Generate on an agent's JSDP token (stand-in slot in a temporary jsdp.dir): the generator as
 * Room.getCSRGenerator hands it out, the request as CertificateManager.requestOfflineGenerate asks it.
 */
public class CertificateRequestTest {

	@Test
	public void requestVerifiesWithItsKeyKeptOnTheToken() throws Exception {
		File dir = Files.createTempDirectory("jsdp").toFile();
		// The property is set before any token call, so the token is built in the new, empty
		// directory.
		System.setProperty("jsdp.dir", dir.getPath());
		TokenOperator token = SecureProviderName.getTokenOperator(SecureProviderName.JSDP.getSecureModule(SecureProviderType.STORE));
		// The calls run in order: build, then lock with the PIN, then open with the same PIN.
		token.build(dir);
		token.lock(new PinCode("1234"));
		AgentProfile agent = new AgentProfile("agent1", "Agent One");
		token.open(agent, new PinCode("1234"));
		DName subject = new DName("Agent One", "TH", "Bangkok", "IT", "Solvero", "Bangkok", "1 Main Road", "agent1@mail.example");
		// The subject is set on the agent before the generator receives the agent.
		agent.setSubjectName(subject);

		SecureStoreOperator store = token.getStoreOperator();
		CSRGeneration generator = store.getCSRGenerator();
		generator.setSecureAgent(agent);
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		// The request's DER is kept in one buffer, and the same bytes go to the BouncyCastle
		// parser and to the CA.
		generator.genCertRequest(subject).encode(der);

		PKCS10CertificationRequest request = new PKCS10CertificationRequest(der.toByteArray());
		// The signature is checked against the public key inside the request, so it passes only if
		// the token signed with the matching private key.
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
		// The encoded bytes are compared rather than the names as strings, so attribute order and
		// string types must match exactly.
		assertArrayEquals(subject.getX500Principal().getEncoded(), request.getSubject().getEncoded());
		CertProfile issued = new CertProfile(new CertificationAuthority("CN=Test CA").issue(der.toByteArray()));
		// A non-null key shows that the key pair made for the request is still on the token and is
		// found from the issued certificate.
		assertNotNull(store.getPrivateKey(issued));
	}

	/** A request read from DER has its key, and its PEM text (LF line breaks) reads back to the same request. */
	@Test
	public void decodedRequestWritesAndReadsPem() throws Exception {
		// Key generation and signing both name SunRsaSign, so the request does not depend on the
		// order in which providers are registered.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=Agent One, C=TH"), keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("SunRsaSign").build(keys.getPrivate())).getEncoded();
		CSRProfile csr = CSRProfile.decode(new ByteArrayInputStream(der));
		assertNotNull(csr.getPublicKey());
		ByteArrayOutputStream pem = new ByteArrayOutputStream();
		csr.base64Encode(pem);
		// Carriage returns are removed so that base64Decode is fed PEM text with LF line breaks
		// only.
		String lf = pem.toString("US-ASCII").replace("\r", "");
		assertEquals(csr.getSN(), CSRProfile.base64Decode(new ByteArrayInputStream(lf.getBytes("US-ASCII"))).getSN());
	}

	/** A certificate's CRL distribution point, with its CRL issuer, gives its URL and encodes back to the same bytes. */
	@Test
	public void crlDistributionPointDecodesAndEncodesBack() throws Exception {
		// Builds one distribution point with a URI full name, no reasons (null) and a directory
		// name as the CRL issuer.
		byte[] der = new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(
				new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "http://ca.example/crl"))), null,
				new GeneralNames(new GeneralName(new X500Name("CN=Test CA, C=TH")))) })
				.getEncoded();
		// The sequence is wrapped in an OCTET STRING, the form a certificate extension value
		// takes, because getInstance is given that wrapped encoding.
		CRLDistributionPoints points = CRLDistributionPoints.getInstance(new DEROctetString(der).getEncoded());
		assertEquals("http://ca.example/crl", points.getURLs()[0].toString());
		assertTrue(points.getData(), points.getData().contains("CRL Issuer"));
		// Re-encoding must give identical bytes, so the CRL issuer field has to survive the
		// decode.
		assertArrayEquals(der, ASN1Util.encode(points));
	}

	/** The extension and built-in domain-defined attributes of an O/R address name read as type=value. */
	@Test
	public void extensionAttributesRead() throws Exception {
		// SET { SEQUENCE { "t", "v" } }
		ExtensionAttributes read = (ExtensionAttributes) ASN1Util.decode(new ExtensionAttributes.Template(),
				HexFormat.of().parseHex("31083006130174130176"));
		// A set with a single element reads as one type=value pair with no separator.
		assertEquals("t=v", read.getData());
		// SEQUENCE { SEQUENCE { "t", "v" }, SEQUENCE { "u", "w" } }
		BuiltInDomainDefinedAttributes domain = (BuiltInDomainDefinedAttributes) ASN1Util.decode(
				new BuiltInDomainDefinedAttributes.Template(), HexFormat.of().parseHex("301030061301741301763006130175130177"));
		// The pairs are joined with ", " in their encoded order.
		assertEquals("t=v, u=w", domain.getData());
	}
}
