/*
 * Starts every outside host of the suite's online PKI services on loopback ports, around the
 * stand-in CA kept in a folder: the mail server (CSR intake and SendMail), the OCSP responder, the
 * time-stamping authority, the CRL distribution point on HTTP and in an LDAP directory, and the file
 * upload host. Lines on standard input: "revoke <serial>" revokes a certificate of the CA, "quit"
 * (or the end of input) stops them all.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;

public class PKIHosts {

	/**
	 * Usage: PKIHosts <ca folder> <first port>. The hosts take that port and the five after it, in the
	 * order SMTP, OCSP, TSA, CRL over HTTP, LDAP, file upload; mails and uploads are kept in the folder.
	 */
	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		int port = Integer.parseInt(args[1]);
		CertificationAuthority ca = CertificationAuthority.open(dir);
		MailServer smtp = new MailServer(port, new File(dir, "mails"));
		OCSPResponder ocsp = new OCSPResponder(ca, port + 1);
		TimestampAuthority tsa = new TimestampAuthority(ca, port + 2);
		CRLDistributionPoint crl = new CRLDistributionPoint(ca, port + 3);
		CRLDirectory ldap = new CRLDirectory(ca, port + 4, "o=standin", "cn=crl");
		FileUploadServer upload = new FileUploadServer(port + 5, new File(dir, "uploads"));
		System.out.println("CA " + ca.getCertificate().getSubjectX500Principal() + " (" + new File(dir, "ca.cer") + ")");
		System.out.println("SMTP   SMTP://127.0.0.1:" + port);
		System.out.println("OCSP   HTTP://127.0.0.1:" + (port + 1) + "/ocsp");
		System.out.println("TSA    HTTP://127.0.0.1:" + (port + 2) + "/tsa");
		System.out.println("CRL    HTTP://127.0.0.1:" + (port + 3) + "/ca.crl");
		System.out.println("CRL    LDAP://127.0.0.1:" + (port + 4) + "/o=standin,cn=crl");
		System.out.println("UPLOAD HTTP://127.0.0.1:" + (port + 5) + "/upload");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			if (line.startsWith("revoke ")) {
				ca.revoke(new BigInteger(line.substring(7).trim()));
				System.out.println("revoked " + line.substring(7).trim());
			}
		}
		smtp.stop();
		ocsp.stop();
		tsa.stop();
		crl.stop();
		ldap.stop();
		upload.stop();
	}
}
