/*
 * Stand-in for the outside certification authority the suite sends its requests to (the CA host is not
 * on this machine). A small working CA on BouncyCastle: it keeps its RSA key and self-signed certificate
 * in a folder, signs PKCS#10 requests into certificates, gives its own certificate and a PKCS#7 chain,
 * and keeps the serial numbers it has revoked.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class CertificationAuthority {
	private static final long YEAR = 365L * 24 * 3600 * 1000;
	private static final char[] STORE_PIN = "standin".toCharArray();

	private final PrivateKey key;
	private final X509Certificate certificate;
	private final Set<BigInteger> revoked = new HashSet<BigInteger>();
	private BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());

	/** A new CA with a fresh key, named by the distinguished name given. */
	public CertificationAuthority(String dn) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair pair = kpg.generateKeyPair();
		key = pair.getPrivate();
		X500Name name = new X500Name(dn);
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, nextSerial(), new Date(now.getTime() - 60000),
				new Date(now.getTime() + 10 * YEAR), name, pair.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
		certificate = sign(b);
	}

	/** The CA kept in the folder (ca.p12), made there on first use. */
	public static CertificationAuthority open(File dir) throws Exception {
		File store = new File(dir, "ca.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		if (store.exists()) {
			try (FileInputStream in = new FileInputStream(store)) {
				ks.load(in, STORE_PIN);
			}
			return new CertificationAuthority((PrivateKey) ks.getKey("ca", STORE_PIN), (X509Certificate) ks.getCertificate("ca"));
		}
		dir.mkdirs();
		CertificationAuthority ca = new CertificationAuthority("CN=Stand-in CA, O=Stand-in, C=TH");
		ks.load(null, null);
		ks.setKeyEntry("ca", ca.key, STORE_PIN, new java.security.cert.Certificate[] { ca.certificate });
		try (FileOutputStream out = new FileOutputStream(store)) {
			ks.store(out, STORE_PIN);
		}
		Files.write(new File(dir, "ca.cer").toPath(), ca.certificate.getEncoded());
		return ca;
	}

	private CertificationAuthority(PrivateKey key, X509Certificate certificate) {
		this.key = key;
		this.certificate = certificate;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return key;
	}

	/** Signs a PKCS#10 request (DER, or PEM/Base64 text) into a certificate valid for a year. */
	public X509Certificate issue(byte[] request) throws Exception {
		PKCS10CertificationRequest csr = new PKCS10CertificationRequest(der(request));
		if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())))
			throw new IllegalArgumentException("request signature does not verify");
		Date now = new Date();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()),
				nextSerial(), new Date(now.getTime() - 60000), new Date(now.getTime() + YEAR), csr.getSubject(),
				csr.getSubjectPublicKeyInfo());
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation
				| KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
		return sign(b);
	}

	/** The certificate and this CA's certificate as a PKCS#7 certificate chain (.p7b). */
	public byte[] chain(X509Certificate issued) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return cf.generateCertPath(new ArrayList<X509Certificate>(Arrays.asList(issued, certificate))).getEncoded("PKCS7");
	}

	public void revoke(BigInteger serialNumber) {
		revoked.add(serialNumber);
	}

	public boolean isRevoked(BigInteger serialNumber) {
		return revoked.contains(serialNumber);
	}

	public Set<BigInteger> getRevoked() {
		return revoked;
	}

	/** A CRL of the serial numbers revoked so far, signed now by this CA, valid for a day (DER). */
	public byte[] crl() throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()), now);
		b.setNextUpdate(new Date(now.getTime() + YEAR / 365));
		for (BigInteger s : revoked)
			b.addCRLEntry(s, now, CRLReason.unspecified);
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)).getEncoded();
	}

	private synchronized BigInteger nextSerial() {
		serial = serial.add(BigInteger.ONE);
		return serial;
	}

	private X509Certificate sign(X509v3CertificateBuilder b) throws Exception {
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(key);
		return new JcaX509CertificateConverter().getCertificate(b.build(signer));
	}

	private static byte[] der(byte[] data) {
		String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
		if (!text.contains("-----BEGIN") && !text.matches("(?s)[A-Za-z0-9+/=\\s]+")) return data;
		return Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]+-----", "").trim());
	}

	/**
	 * Usage: CertificationAuthority <ca folder> <request file> <certificate file> [chain file]
	 * Signs the request with the CA kept in the folder (ca.p12 and ca.cer are made there on first use).
	 */
	public static void main(String[] args) throws Exception {
		CertificationAuthority ca = open(new File(args[0]));
		X509Certificate cert = ca.issue(Files.readAllBytes(new File(args[1]).toPath()));
		Files.write(new File(args[2]).toPath(), cert.getEncoded());
		if (args.length > 3) Files.write(new File(args[3]).toPath(), ca.chain(cert));
		System.out.println("issued " + cert.getSubjectX500Principal() + " serial " + cert.getSerialNumber());
	}
}
