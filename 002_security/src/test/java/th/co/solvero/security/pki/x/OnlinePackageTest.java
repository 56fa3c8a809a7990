package th.co.solvero.security.pki.x;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.tsp.TimeStampRequest;
import org.junit.Test;

import standin.FileUploadServer;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.pki.x.FileUpload.FileUploadOperator;
import th.co.solvero.security.pki.x.OCSP.OCSPRequest;
import th.co.solvero.security.pki.x.Timestamp.TimestampRequestInfo;

/** The online PKI request packages on the wire (issue 4) and the file upload over HTTPConnector (J29). */
public class OnlinePackageTest {
	static final AlgorithmProfile SHA1 = new AlgorithmProfile(OIDs.SHA1, "SHA");

	static byte[] der(org.mozilla.jss.asn1.ASN1Value v) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		v.encode(out);
		return out.toByteArray();
	}

	/** An OCSP request encodes to DER that an OCSP library reads as the same fields and our template decodes back. */
	@Test
	public void ocspRequestRoundTrip() throws Exception {
		byte[] nameHash = MessageDigest.getInstance("SHA-1").digest("issuer".getBytes());
		byte[] keyHash = MessageDigest.getInstance("SHA-1").digest("key".getBytes());
		X500Principal requestor = new X500Principal("CN=Agent One, O=Solvero, C=TH");
		XRequest one = new XRequest(new XCertID(SHA1, nameHash, keyHash, "123456789012345678901234567890"));
		byte[] der = der(new OCSPRequest(new XTBSRequest(DName.getInstance(requestor), one)));

		OCSPReq read = new OCSPReq(der);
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
		assertArrayEquals(der(one), der(back.getTBSRequest().getRequests()[0]));
	}

	/** A timestamp request encodes to an RFC 3161 TimeStampReq with the digest, nonce and certReq, and decodes back. */
	@Test
	public void timestampRequestRoundTrip() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest("data to stamp".getBytes());
		BigInteger nonce = new BigInteger("18446744073709551615");
		TimestampRequestInfo req = new TimestampRequestInfo(digest, SHA1, nonce, true);
		byte[] der = der(req);

		TimeStampRequest read = new TimeStampRequest(der);
		assertEquals(OIDs.SHA1, read.getMessageImprintAlgOID().getId());
		assertArrayEquals(digest, read.getMessageImprintDigest());
		assertEquals(nonce, read.getNonce());
		assertTrue(read.getCertReq());
		assertNull(read.getReqPolicy());

		TimestampRequestInfo back = (TimestampRequestInfo) TimestampRequestInfo.getTemplate().decode(new ByteArrayInputStream(der));
		assertArrayEquals(digest, back.getDigest());
		assertEquals(OIDs.SHA1, back.getDigestAlgoOID());
		assertEquals(nonce, back.getNonce());
		assertArrayEquals(der, der(back));
	}

	/**
	 * J29 file upload, and HTTPConnector sending a package to a local HTTP endpoint and reading its answer:
	 * the file arrives whole at the upload host, whose answer comes back in the response package.
	 */
	@Test
	public void fileUpload() throws Exception {
		File dir = Files.createTempDirectory("upload").toFile();
		File file = new File(dir, "report.bin");
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		data[100] = '\r';
		data[101] = '\n';
		Files.write(file.toPath(), data);
		File received = new File(dir, "received");
		FileUploadServer host = new FileUploadServer(0, received);
		try {
			FileUploadOperator oper = new FileUploadOperator("127.0.0.1", "/upload", host.getPort());
			oper.setRequest(file.getPath());
			oper.setTargetFileName("stored.bin");
			oper.setQuery("owner", "agent1");
			oper.transfer();
			assertArrayEquals(data, Files.readAllBytes(new File(received, "stored.bin").toPath()));
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			oper.getResponse().encode(answer, null);
			assertEquals("received stored.bin 3000 bytes sha-256 "
					+ HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)), answer.toString());
		} finally {
			host.stop();
		}
	}
}
