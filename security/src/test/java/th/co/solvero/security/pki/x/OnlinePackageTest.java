/*
 * Tests the online PKI messages by encoding them with the program's JSS-based classes and reading
 * them with BouncyCastle, or the reverse. The covered messages are OCSP requests and response
 * data, a DNS general name, and timestamp requests and responses. Round trips also compare bytes
 * after re-encoding. The file upload test sends a file to a local HTTP server, then checks the
 * stored copy and the answer carried back in the response package. The last test writes an
 * AuthorityService to an XML node and reads its credentials back.
 */
package th.co.solvero.security.pki.x;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HexFormat;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.CertStatus;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.tsp.TimeStampRequest;
import org.junit.Test;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.Tag;

import standin.FileUploadServer;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.pki.x.FileUpload.FileUploadOperator;
import th.co.solvero.security.pki.x.OCSP.OCSPRequest;
import th.co.solvero.security.pki.x.Timestamp.TimestampRequestInfo;
import th.co.solvero.security.pki.x.Timestamp.TimestampResponseInfo;

/** The online PKI request packages on the wire and the file upload over HTTPConnector. */
public class OnlinePackageTest {
	/**
	 * SHA-1 profile shared by the OCSP and timestamp tests; its OID is compared with the one each
	 * parser reports.
	 */
	static final AlgorithmProfile SHA1 = new AlgorithmProfile(OIDs.SHA1, "SHA");

	/**
	 * Encodes any JSS value with its default tag into a byte array, so encodings can be compared
	 * byte for byte.
	 */
	static byte[] der(org.mozilla.jss.asn1.ASN1Value v) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		v.encode(out);
		return out.toByteArray();
	}

	/** An OCSP request encodes to DER that an OCSP library reads as the same fields and our template decodes back. */
	@Test
	public void ocspRequestRoundTrip() throws Exception {
		// Only the 20-byte digest length matters; the tests check that the same bytes come back,
		// not what was hashed.
		byte[] nameHash = MessageDigest.getInstance("SHA-1").digest("issuer".getBytes());
		byte[] keyHash = MessageDigest.getInstance("SHA-1").digest("key".getBytes());
		X500Principal requestor = new X500Principal("CN=Agent One, O=Solvero, C=TH");
		XRequest one = new XRequest(new XCertID(SHA1, nameHash, keyHash, "123456789012345678901234567890"));
		byte[] der = der(new OCSPRequest(new XTBSRequest(DName.getInstance(requestor), one)));

		OCSPReq read = new OCSPReq(der);
		// The requestor name is compared as an X500Name built from the principal's own DER
		// encoding.
		assertEquals(X500Name.getInstance(requestor.getEncoded()), read.getRequestorName().getName());
		assertEquals(1, read.getRequestList().length);
		CertificateID id = read.getRequestList()[0].getCertID();
		assertEquals(OIDs.SHA1, id.getHashAlgOID().getId());
		assertArrayEquals(nameHash, id.getIssuerNameHash());
		assertArrayEquals(keyHash, id.getIssuerKeyHash());
		assertEquals(new BigInteger("123456789012345678901234567890"), id.getSerialNumber());
		assertFalse(read.isSigned());

		OCSPRequest back = (OCSPRequest) OCSPRequest.getTemplate().decode(new ByteArrayInputStream(der));
		assertNull(back.getSignature());
		assertEquals(1, back.getTBSRequest().getRequests().length);
		// Re-encoding the decoded single request must give the same bytes as the original.
		assertArrayEquals(der(one), der(back.getTBSRequest().getRequests()[0]));
	}

	/** A general name set as a DNS name is written as RFC 5280 has it, the context tag in place of its own, and reads back. */
	@Test
	public void dnsGeneralNameRoundTrip() throws Exception {
		XGeneralName name = new XGeneralName();
		name.setDNSName(new IA5String("tsa.example"));
		// dNSName is [2] IMPLICIT IA5String in RFC 5280, and here it is wrapped in an explicit
		// [0], matching BouncyCastle's tagged object byte for byte.
		byte[] der = der(new EXPLICIT(new Tag(0), name));
		assertArrayEquals(new DERTaggedObject(true, 0, new GeneralName(GeneralName.dNSName, "tsa.example")).getEncoded(), der);
		assertEquals("tsa.example", ((XGeneralName) XGeneralName.getTemplate().decode(new ByteArrayInputStream(der))).getData());
	}

	/** A timestamp request encodes to an RFC 3161 TimeStampReq with the digest, nonce and certReq, and decodes back. */
	@Test
	public void timestampRequestRoundTrip() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest("data to stamp".getBytes());
		// 18446744073709551615 is 2^64 − 1. Its high bit is set, so its DER INTEGER needs a
		// leading zero byte, nine bytes in all.
		BigInteger nonce = new BigInteger("18446744073709551615");
		TimestampRequestInfo req = new TimestampRequestInfo(digest, SHA1, nonce, true);
		byte[] der = der(req);

		TimeStampRequest read = new TimeStampRequest(der);
		assertEquals(OIDs.SHA1, read.getMessageImprintAlgOID().getId());
		assertArrayEquals(digest, read.getMessageImprintDigest());
		assertEquals(nonce, read.getNonce());
		assertTrue(read.getCertReq());
		// No policy was given, so none may appear in the encoding.
		assertNull(read.getReqPolicy());

		TimestampRequestInfo back = (TimestampRequestInfo) TimestampRequestInfo.getTemplate().decode(new ByteArrayInputStream(der));
		assertArrayEquals(digest, back.getDigest());
		assertEquals(OIDs.SHA1, back.getDigestAlgoOID());
		assertEquals(nonce, back.getNonce());
		// The decoded request must re-encode to the same bytes, with nonce and certReq kept.
		assertArrayEquals(der, der(back));
	}

	/**
	 * File upload, and HTTPConnector sending a package to a local HTTP endpoint and reading its answer:
	 * the file arrives whole at the upload host, whose answer comes back in the response package.
	 */
	@Test
	public void fileUpload() throws Exception {
		File dir = Files.createTempDirectory("upload").toFile();
		File file = new File(dir, "report.bin");
		byte[] data = new byte[3000];
		// Each byte is i*7 truncated to 8 bits, so i = 100 gives 700 mod 256 = 188; bytes 100 and
		// 101 are then overwritten with CR LF, so any line-ending conversion in transfer would
		// change the file.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		data[100] = '\r';
		data[101] = '\n';
		Files.write(file.toPath(), data);
		File received = new File(dir, "received");
		// The port actually used is read back with getPort, not taken from the 0 passed here.
		FileUploadServer host = new FileUploadServer(0, received);
		try {
			FileUploadOperator oper = new FileUploadOperator("127.0.0.1", "/upload", host.getPort());
			oper.setRequest(file.getPath());
			oper.setTargetFileName("stored.bin");
			oper.setQuery("owner", "agent1");
			oper.transfer();
			// The file must be stored under the target name, not the source file's name.
			assertArrayEquals(data, Files.readAllBytes(new File(received, "stored.bin").toPath()));
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			oper.getResponse().encode(answer, null);
			// The host's answer names the stored file, its 3000-byte length and the SHA-256 of the
			// data in hex.
			assertEquals("received stored.bin 3000 bytes sha-256 "
					+ HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)), answer.toString());
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			host.stop();
		}
	}

	/** An OCSP response whose single response and response data each carry two extensions decodes with both. */
	@Test
	public void ocspResponseDataWithTwoExtensions() throws Exception {
		// The same two extensions go on both the single response and the response data, so both
		// levels are decoded with more than one extension.
		Extensions two = new Extensions(new Extension[] {
				new Extension(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2"), false, new byte[] { 4, 2, 1, 2 }),
				new Extension(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.4"), false, new byte[] { 5, 0 }) });
		// The hash bytes are never checked; only their 20-byte length is needed for CertID and
		// ResponderID.
		byte[] hash = new byte[20];
		CertID id = new CertID(new AlgorithmIdentifier(new ASN1ObjectIdentifier(OIDs.SHA1)), new DEROctetString(hash),
				new DEROctetString(hash), new ASN1Integer(12345));
		SingleResponse one = new SingleResponse(id, new CertStatus(), new ASN1GeneralizedTime(new Date()), null, two);
		byte[] der = new ResponseData(new ResponderID(new DEROctetString(hash)), new ASN1GeneralizedTime(new Date()),
				new DERSequence(one), two).getEncoded();

		XResponseData back = (XResponseData) new XResponseData.Template().decode(new ByteArrayInputStream(der));
		assertEquals(2, back.getExtensions().length);
		assertEquals(1, back.getRequests().length);
		assertTrue(back.getRequests()[0].getStatus());
	}

	/** A timestamp answer that was rejected carries no token, so there is no token info. */
	@Test
	public void rejectedTimestampHasNoTokenInfo() throws Exception {
		// A rejection status with a null token gives a response that has no timeStampToken.
		byte[] der = new TimeStampResp(new PKIStatusInfo(PKIStatus.rejection), null).getEncoded();
		TimestampResponseInfo res = (TimestampResponseInfo) TimestampResponseInfo.getTemplate().decode(new ByteArrayInputStream(der));
		// A rejection status reads back as false.
		assertFalse(res.getStatus());
		assertNull(res.getTokenInfo());
	}

	/** A CA service's user and password, kept Base64 in the CA register record, read back as they were set. */
	@Test
	public void serviceCredentialsSurviveTheRecord() throws Exception {
		AuthorityService service = new AuthorityService(ServiceName.CRL, ProtocolName.LDAP, 389, "127.0.0.1", "o=standin,cn=crl");
		service.setAuthen("user", "secret");
		// The service goes through its XML node on a new document and is rebuilt from that node,
		// so the credentials must survive their Base64 form in the record.
		AuthorityService read = new AuthorityService(service.getXMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()));
		assertEquals("user", read.getAuthen().getUserName());
		assertEquals("secret", new String(read.getAuthen().getPassword()));
	}
}
