/*
 * Adapts one JSS CryptoManager and one PKCS#11 token to the secure-store and internal
 * certificate-store interfaces, so keys, certificates, chains, CRLs and PKCS#12 packages can be
 * imported, listed, exported and deleted. Keys go into the crypto store of storeToken, while
 * certificate lookups and imports go through the manager and so reach every token it knows.
 * Certificate imports pass through the inherited current profile csp, which starts as defaultCSP
 * wrapping this object and so ends in setCert here. Private keys leave the token only as encrypted
 * PKCS#8 that is then decrypted or returned as it is.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.mozilla.jss.CRLImportException;
import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.crypto.CryptoToken;
import org.mozilla.jss.crypto.InternalCertificate;
import org.mozilla.jss.crypto.KeyAlreadyImportedException;
import org.mozilla.jss.crypto.NoSuchItemOnTokenException;
import org.mozilla.jss.crypto.ObjectNotFoundException;
import org.mozilla.jss.crypto.PBEAlgorithm;
import org.mozilla.jss.crypto.TokenException;
import org.mozilla.jss.crypto.X509Certificate;
import org.mozilla.jss.pkcs11.PK11InternalTokenCert;
import org.mozilla.jss.pkcs11.PK11PrivKey;
import org.mozilla.jss.pkcs11.PK11Store;
import org.mozilla.jss.pkcs11.PK11Token;
import org.mozilla.jss.pkcs12.PasswordConverter;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.EncryptedPrivateKeyInfo;
import org.mozilla.jss.pkix.primitive.PrivateKeyInfo;
import org.mozilla.jss.util.Password;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CertChain;
import th.co.solvero.security.pki.Certification.CertChainException;
import th.co.solvero.security.pki.Certification.CertList;
import th.co.solvero.security.pki.Certification.CertPackage;
import th.co.solvero.security.pki.Certification.CertPackageEncodingFormat;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageRecord;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.CertProfileNotFoundInListException;
import th.co.solvero.security.pki.Certification.InternalCertProfile;
import th.co.solvero.security.pki.Certification.PFXProfile;
import th.co.solvero.security.pki.Certification.PFXProfileException;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.CertStoreList;
import th.co.solvero.security.pki.HouseKeeping.CertStoreParams;
import th.co.solvero.security.pki.HouseKeeping.CertStoreProfile;
import th.co.solvero.security.pki.Operation.CertStoreAccessFailException;
import th.co.solvero.security.pki.Operation.CertStoreConstructionFailException;
import th.co.solvero.security.pki.Operation.CertStoreOperation;
import th.co.solvero.security.pki.Operation.CertStoreStartFailException;
import th.co.solvero.security.pki.Operation.CertStoreStopFailException;
import th.co.solvero.security.pki.Operation.CertStoreUpdateFailException;
import th.co.solvero.security.pki.Operation.CertificateFindingFailException;
import th.co.solvero.security.pki.Operation.InternalCertStore;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreOperation;
import th.co.solvero.security.pki.Operation.SecureStoreSoftException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.utils.SysEnv;

/**
 * Store Engine base on Mozilla JSS it to function as a Secure store.<br>
 * This lay on JSS manager and unique feature will implement on JSS package<br>
 * function.
 */
public class JSSStoreOperator extends SecureStoreOperator implements SecureStoreOperation, InternalCertStore {
	/**
	 * Labels the exceptions thrown by getPrivateKey and supplies the name returned by getProvider.
	 */
	private SecureProviderName providerName = SecureProviderName.MOZILLA_JSS;
	/**
	 * Certificate lookup, chain building, CA and CRL import and trust setting all go through the
	 * manager, not only through storeToken.
	 */
	private CryptoManager manager;
	/**
	 * Holds imported private keys; its crypto store is also the source of the listings for the
	 * "TrustedCertificates" and "AllCertificates" groups.
	 */
	private PK11Token storeToken;
	private boolean build = false;
	private String base;
	private KeyStore keyStore;
	/**
	 * A profile wrapping this operator; PFX import and deletion also write to it when csp has been
	 * switched to another profile.
	 */
	private CertStoreProfile defaultCSP;
	/**
	 * The same PBE algorithm is used when keys are re-imported encrypted and when they are
	 * exported in getPFX, getJCAPrivateKey and getEncryptedPrivateKey.
	 */
	private PBEAlgorithm PKCS8EncryptAlgorithm = PBEAlgorithm.PBE_SHA1_DES3_CBC;
	private String PRNGAlgorithmName="pkcs11prng";

	public JSSStoreOperator(CryptoManager manager, PK11Token storeToken) {
		super(new JSSAlgorithm());
		this.manager = manager;
		this.storeToken = storeToken;
		// Registering defaultCSP with the superclass makes csp point back at this object until
		// setCertStore picks another profile.
		defaultCSP = new CertStoreProfile(this);
		super.setCertStore(defaultCSP);
	}

	private org.mozilla.jss.crypto.X509Certificate getInternalCert(CertProfile cer) throws JSSStoreObjectNotFoundException {
		// Matches by DER-encoded issuer name plus serial number, the pair that identifies one
		// certificate among all the manager's tokens.
		byte[] issuer = cer.getX509Cert().getIssuerX500Principal().getEncoded();
		INTEGER sn = new INTEGER(cer.getSerialNumber());
		try {
			return manager.findCertByIssuerAndSerialNumber(issuer, sn);
		} catch (TokenException e) {
			// A token failure and a plain miss both become JSSStoreObjectNotFoundException; only
			// the message tells them apart.
			throw new JSSStoreObjectNotFoundException("Token error while Certificate ",e.toString());
		} catch (ObjectNotFoundException e) {
			throw new JSSStoreObjectNotFoundException("Issuer and Serail number Certificate ",e.toString());
		}
	}

	/**<pre>
	 * Return name of JSS Security Operator.<br>
	 * </pre>
	 */
	public String getName() {
		return "Mozilla JSS secure store operator";
	}
	
	private String getCertId(CertProfile cert) throws ASN1Exception {
		// Used as the NSS nickname. With issuer CN "Root" and subject CN "Sub", a CA certificate
		// gets "Root - Sub", while an end-entity certificate with subject CN "User" issued by
		// "Root" gets "User - Root".
		String issuer = DName.getInstance(cert.getX509Cert().getIssuerX500Principal()).getCommonName();
		String subj = DName.getInstance(cert.getX509Cert().getSubjectX500Principal()).getCommonName();
		if (cert.isCA())
			return issuer + " - " + subj;
		else
			return subj + " - " + issuer;
	}

	/**<pre>
	 * Set component parameter to function,<br>
	 * </pre>
	 */
	public void setParameters(Properties params) {
		// ignore
	}

	public PFXOperation getPKCS12Device() throws SecureStoreException {
		try {
			// Each call builds a new driver; any construction failure is reported as
			// SecureStoreException.
			return new JSSPFXDriver();
		} catch (Exception e) {
			throw new SecureStoreException(e.toString());
		}
	}

	public void importPrivateKey(byte[] stream, String algo) throws SecureStoreException, SecureStoreSoftException {
		try {
			// The bytes must be DER PKCS#8, since importKey also decodes them as a PrivateKeyInfo;
			// algo is mapped to the JSS key type.
			PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
			importKey(ksStore, stream, JSSKeyPairAlgo.getPrivateKeyType(algo));
		} catch (KeyAlreadyImportedException e) {
			// A key already on the token is reported as a soft exception, so callers can treat it
			// as a warning rather than a failure.
			throw new SecureStoreSoftException("Warning " + e.toString());
		} catch (TokenException e) {
			throw new SecureStoreException("Error while import private key " + e.toString());
		}

	}

	public void importKeyPair(KeyPair keys) throws SecureStoreException, SecureStoreSoftException {
		// Only the private half is stored; a JCA private key's getEncoded gives its PKCS#8 form,
		// which importPrivateKey expects.
		importPrivateKey(keys.getPrivate().getEncoded(),keys.getPrivate().getAlgorithm());
	}


	public void importCertPackage(CertPackage certPackage) throws CertPackageException, CertPackageTypeNotSupportException {
		// CertProfile is tested first, so a package matching more than one type is imported as a
		// single certificate.
		if (certPackage instanceof CertProfile) {
			try {
				importCertProfile((CertProfile)certPackage);
			} catch (Exception e) {
				// Failures of a single certificate are wrapped with their message; chains and PFX
				// packages throw their own exception types.
				throw new CertPackageException("Certificate", e.getMessage());
			}
		} else if (certPackage instanceof CertChain) {
			importCertChain(certPackage);
		} else if (certPackage instanceof PFXProfile) {
			importPFXProfile(certPackage);
		} else {
			throw new CertPackageTypeNotSupportException(certPackage.getType().getName());
		}
	}

	protected void importCertChain(CertPackage certChain) throws CertChainException {
		try {
			java.security.cert.X509Certificate[] certs = certChain.getX509Certs();
			// Certificates are imported one at a time in array order through csp; the first
			// failure stops the loop and leaves the earlier ones imported.
			for (int i = 0; i < certs.length; i++) {
				CertProfile cp = new CertProfile(certs[i]);
				importCertProfile(cp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new CertChainException(e.toString());
		}
	}

	protected void importPFXProfile(CertPackage pfxProfile) throws CertPackageException {
		PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
		try {
			// Keys are only imported into a token that is logged in, so a token without login
			// stops the import before any record is read.
			if (!storeToken.isLoggedIn()) {
				System.out.println("Key store is safe.");
				throw new CertPackageException("JSSStoreOperator","Privacy room is start in unsafe mode please initial PIN and import again.");
			}
		} catch (TokenException e) {
			throw new CertPackageException("JSSStoreOperator","Internal key store error," + e.toString());
		}
		Iterator contents = pfxProfile.getContent();
		try {
			System.out.println("Import PFX Profile --> Store token :" + storeToken.getName());
			// Each record is tested for a key and for a certificate separately, so both parts are
			// handled in record order.
			while (contents.hasNext()) {
				CertPackageRecord cpr = (CertPackageRecord)contents.next();
				if (cpr.recordOf(CertPackageRecord.PrivateKeyInfoRec)) {
					System.out.println(" -- Key entry --");
					// The record's object at index 1 is cast to a private key, and its algorithm
					// name selects the JSS key type.
					PrivateKey priv = (PrivateKey)cpr.get(1);
					JSSKeyPairAlgo kType = JSSKeyPairAlgo.getInstance(priv.getAlgorithm());
					try {
						System.out.println("	Private key algorithm :" + priv.getAlgorithm());
						System.out.println("	Key tpye is :" + kType.getPKType());
						// A PrivateKeyInfo's own getEncoded gives only the inner key; the token takes
						// the whole PKCS#8 structure.
						importKey(ksStore, priv instanceof PrivateKeyInfo ? ASN1Util.encode((PrivateKeyInfo)priv)
								: priv.getEncoded(), kType.getPKType());
					} catch (KeyAlreadyImportedException e) {
						// An existing key is only logged, so importing the same PFX a second time
						// still goes on to its certificates.
						System.out.println("	Key is already imported.");
					} catch (TokenException e) {
						// This exception is caught by the outer handler and thrown again as a
						// PFXProfileException, as is every failure inside the loop.
						throw new CertPackageException("JSSStoreOperator","Error while import private key," + e.getMessage());
					}
				}
				if (cpr.recordOf(CertPackageRecord.CertificateRec)) {
					CertProfile cp = new CertProfile((java.security.cert.X509Certificate)cpr.get(1));
					System.out.println(" -- Certificate entry -- ");
					System.out.println("	#" + cp.getFriendlyName());
					// When another profile is current, the certificate is written to this store
					// directly and then to the current one through importCertProfile.
					if (!defaultCSP.is(csp))
						defaultCSP.getCertStore().setCert(cp);
					importCertProfile(cp);
				}
			}
			System.out.println("Finish import PFX Profile ");
		} catch (Exception e) {
			throw new PFXProfileException("\r\n " + e.toString());
		}
	}

	/**
	 * JSS 5 imports a key given in the clear without the usages that signing needs (NSS refuses it
	 * with -8152). That key gives the public key, which NSS needs for the key's id; it is then
	 * replaced by the same key imported encrypted, as JSS's own PKCS#12 import does it, under a
	 * one-time password.
	 */
	private void importKey(PK11Store ksStore, byte[] pkcs8, org.mozilla.jss.crypto.PrivateKey.Type type)
			throws TokenException, KeyAlreadyImportedException {
		// A KeyAlreadyImportedException from this first import leaves the method as it is; every
		// failure after it becomes a TokenException.
		PK11PrivKey copy = (PK11PrivKey)ksStore.importPrivateKey(pkcs8, type);
		try {
			PublicKey publicKey = copy.getPublicKey();
			// The clear copy is removed once its public key is read, so the token ends with only
			// the encrypted import.
			ksStore.deletePrivateKey(copy);
			SecureRandom random = new SecureRandom();
			// The password is the hex form of one random long and is used only between createPBE
			// and the import below; it is never kept. A fresh 16-byte salt and an iteration count
			// of 1 go with it.
			Password password = new Password(Long.toHexString(random.nextLong()).toCharArray());
			byte[] salt = new byte[16];
			random.nextBytes(salt);
			PasswordConverter converter = new PasswordConverter();
			EncryptedPrivateKeyInfo epki = EncryptedPrivateKeyInfo.createPBE(PKCS8EncryptAlgorithm, password, salt, 1,
					converter, (PrivateKeyInfo)ASN1Util.decode(PrivateKeyInfo.getTemplate(), pkcs8));
			// The key is imported with an empty nickname and paired with the public key read from
			// the clear copy.
			ksStore.importEncryptedPrivateKeyInfo(converter, password, "", publicKey, ASN1Util.encode(epki));
		} catch (Exception e) {
			// Wrapping keeps only the text of the original exception, not its type.
			throw new TokenException(e.toString());
		}
	}

	protected void importCertProfile(CertProfile cert) throws CertStoreUpdateFailException, CertStoreStartFailException {
		// Goes through the current profile, which may be another store than this one; by default
		// it reaches setCert below.
		csp.getCertStore().setCert(cert);
	}

	public void trustCert(CertProfile cert) throws Exception {
		byte[] cerInBytes = cert.getBytes();
		String fn = getCertId(cert);
		// The certificate is first imported as a CA package and then made permanent under the
		// getCertId nickname before its SSL trust flags are set.
		InternalCertificate newcert = manager.importCertToPerm(manager.importCACertPackage(cerInBytes), fn);
		newcert.setSSLTrust(3);
	}

	public void importCRL(X509CRL crl, CertProfile caCer) throws SecureStoreException {
		try {
			// The DER CRL is passed with a null URL; going by the error text, the import fails
			// when the issuing CA certificate is not in the store.
			manager.importCRL(crl.getEncoded(), null);
		} catch (CRLImportException e) {
			throw new SecureStoreException("Error while import CRL makesure was CA certificate stored, " + e.getMessage());
		} catch (TokenException e) {
			throw new SecureStoreException("Crypto Token Fail, " + e.getMessage());
		} catch (CRLException e) {
			throw new SecureStoreException(" CRL encoding fail, " + e.getMessage());
		}
	}

	/**
	 * Return enable CRL feature in CertProfile.<br>
	 */
	public boolean isRequireCRL() {
		// Always true, so callers always treat CRL checking as enabled for this store.
		return true;
	}

	public CertChain getCertChain(CertProfile leaf) throws SecureStoreException {
		try {
			CertChain certChain = new CertChain();
			// NSS builds the chain upward from the leaf, which must already be known to the
			// manager; the result goes out as PKCS#7 and is parsed back into a CertChain.
			org.mozilla.jss.crypto.X509Certificate[] xCerts = manager.buildCertificateChain(getInternalCert(leaf));
			certChain.importFromStream(manager.exportCertsToPKCS7(xCerts), CertPackageEncodingFormat.P7);
			return certChain;
		} catch (Exception e) {
			throw new SecureStoreException("Error on Certificate Chain build as miner message:" + e.toString());
		}
	}

	public CertChain getCertChain(CertProfile root, CertProfile leaf) throws SecureStoreException {
		try {
			// Exactly two certificates in the order root then leaf; no intermediates are added and
			// nothing checks that root issued leaf.
			org.mozilla.jss.crypto.X509Certificate[] xCerts = new org.mozilla.jss.crypto.X509Certificate[] {
					getInternalCert(root),
					getInternalCert(leaf)
					};
			CertChain certChain = new CertChain();
			certChain.importFromStream(manager.exportCertsToPKCS7(xCerts), CertPackageEncodingFormat.P7);
			return certChain;
		} catch (Exception e) {
			throw new SecureStoreException("Error on Certificate Chain build as miner message:" + e.toString());
		}
	}

	public PFXProfile getPFX(CertProfile cer, PinCode pin) throws SecureStoreException {
		// The chain is built first, so a leaf unknown to NSS fails here before any key is read.
		CertChain chain = getCertChain(cer);
		Password passcode = new Password(pin.getPassword());
		// The transport password is one char with value zero; the key is encrypted with it and
		// decrypted with the same object, so it never leaves this method.
		Password nulpass = new Password(new char[1]);
		PrivateKeyInfo pki = null;
		try {
			PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
			org.mozilla.jss.crypto.X509Certificate xCert = getInternalCert(cer);
			// The key is exported from storeToken's crypto store as an encrypted PKCS#8 structure
			// with an iteration count of 3 and decoded from those bytes.
			ByteArrayInputStream bin = new ByteArrayInputStream(ksStore.getEncryptedPrivateKeyInfo(xCert,PKCS8EncryptAlgorithm, nulpass,3));
			EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo)EncryptedPrivateKeyInfo.getTemplate().decode(bin);
			bin.close();
			try {
				pki = epki.decrypt(nulpass, null);
			} catch (Exception e) {
				// This exception is caught by the enclosing handler, so the caller sees both
				// messages nested.
				throw new SecureStoreException("Fail to decrypt epki, " + e.toString());
			}
		} catch (Exception e) {
			throw new SecureStoreException("Error while build private key info, " + e.toString());
		}
		try {
			// The PIN is handed to the PFX profile along with the clear key and its chain.
			PFXProfile pfx = new PFXProfile(new JSSPFXDriver(),pin);
			pfx.addKeyEntry(pki, chain);
			return pfx;
		} catch (Exception e) {
			throw new SecureStoreException("Error build PFXprofile, " + e.toString());
		}
	}

	public PrivateKey getJCAPrivateKey(CertProfile cer) throws SecureStoreException, SecureStoreFindingFailException {
		Password nulpass = new Password(new char[1]);
		try {
			PK11PrivKey p11k = (PK11PrivKey)getPrivateKey(cer);
			// The owning token decides the route: keys on the internal key storage token are
			// exported and rebuilt, keys on any other token are returned as the PKCS#11 object.
			CryptoToken ct = (CryptoToken)p11k.getOwningToken();

			org.mozilla.jss.crypto.X509Certificate xCert = getInternalCert(cer);
			if (ct.getName().equalsIgnoreCase("Internal Key Storage Token")) {
				PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
				ByteArrayInputStream bin = new ByteArrayInputStream(ksStore.getEncryptedPrivateKeyInfo(xCert,PKCS8EncryptAlgorithm, nulpass,3));
				EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo)EncryptedPrivateKeyInfo.getTemplate().decode(bin);
				bin.close();
				// Decrypts with the same zero-char password used for the export above, giving the
				// key in the clear.
				PrivateKeyInfo pki = epki.decrypt(nulpass, null);
				// A KeyFactory for the algorithm name of the decoded key rebuilds a plain JCA key
				// from the PKCS#8 encoding.
				KeyFactory keyFactory = KeyFactory.getInstance(pki.getAlgorithm());
				PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(ASN1Util.encode(pki));
				return keyFactory.generatePrivate(keySpec);
			} else {
				PK11Store ksStore = (PK11Store)ct.getCryptoStore();
				try {
					// Each call replaces the keyStore field and prints every alias with its key;
					// the loop does not change the returned value.
					keyStore = new JSSKeyStore();
					keyStore.load(null, null);
					@SuppressWarnings("unchecked")
					Enumeration aliases = keyStore.aliases();
					while (aliases.hasMoreElements()) {
						String alias = (String)aliases.nextElement();
						System.out.println("Alias " + alias);
						System.out.println("Asso key :" +keyStore.getKey(alias, null));
					}
				} catch (KeyStoreException e) {
					throw new SecureStoreException("The KeyStore build fail as message :" + e.getMessage());
				}
				// Returns the token-bound key object; it can be used through JSS but its key
				// material is not read out.
				return p11k;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecureStoreException("Error while build private key info, " + e.toString());
		}
	}

	public byte[] getEncryptedPrivateKey(CertProfile cer, PinCode pin) throws SecureStoreException {
		Password passcode = new Password(pin.getPassword());
		Password nulpass = new Password(new char[1]);
		try {
			PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
			getCertId(cer);
			org.mozilla.jss.crypto.X509Certificate xCert = getInternalCert(cer);
			// The key is looked up only to learn its owning token, which sets the iteration count;
			// the export itself always reads storeToken's crypto store.
			PK11PrivKey p11k = (PK11PrivKey)getPrivateKey(cer);
			CryptoToken ct = (CryptoToken)p11k.getOwningToken();
			// The iteration count is 2048 for keys on the internal key storage token and 1 for any
			// other token. The log line prints the value before it is changed to 1.
			int itr = 2048;
			// For example, a key on the internal key storage token is exported with 2048
			// iterations, and a key on a hardware token with 1.
			if (ct.getName().equalsIgnoreCase("Internal Key Storage Token")) {
				itr = 2048;
			} else {
				System.out.println("Iteration is " + itr);
				itr = 1;
			}
			// getEncryptedPrivateKeyInfo's output is already a DER-encoded EncryptedPrivateKeyInfo
			// and is returned as it is.
			return ksStore.getEncryptedPrivateKeyInfo(xCert,PKCS8EncryptAlgorithm,passcode,itr);
		} catch (Exception e) {
			throw new SecureStoreException("Private key not found as error message:" + e.toString());
		}
	}

	public List getCertificates(String certGroup) throws SecureStoreException {
		try {
			// Group names are matched ignoring case; "TRUSTED Certificate" maps to getAllCerts,
			// which reads the "TrustedCertificates" group of csp.
			if ("CA Certificate".equalsIgnoreCase(certGroup)) {
				return getCACerts();
			} else if ("USER Certificate".equalsIgnoreCase(certGroup)) {
				return getUserCerts();
			} else if ("TRUSTED Certificate".equalsIgnoreCase(certGroup)) {
				return getAllCerts();
			} else {
				// Thrown inside the try, so it comes back out wrapped again with the group name in
				// the message.
				throw new SecureStoreException("Not support cert group ");
			}
		} catch (Exception e) {
			throw new SecureStoreException("Certificate group " + certGroup + " list error, " + e.toString());
		}
	}

	/*
	 * ทดสอบการทำงานของ Method นี้ก่อนที่จะนำไปใช้งาน
	 */
	public CertProfile getIssuerCertificate(CertProfile userCert) throws CertProfileException, IOException, CertificateException, EntryNotFoundException {
		// Compares each CA certificate's subject principal with the user certificate's issuer
		// principal and returns the first match; no signature is checked. Without a match,
		// EntryNotFoundException is thrown.
		X500Principal pcp = userCert.getX509Cert().getIssuerX500Principal();
		X509Certificate[] cers = manager.getCACerts();
		for (int c = 0; c < cers.length; c++) {
			CertProfile cp = CertProfile.getInstance(cers[c].getEncoded());
			if (cp.getX509Cert().getSubjectX500Principal().equals(pcp)) {
				return cp;
			}
		}
		throw new EntryNotFoundException("Issuer's Certificate");
	}

	private List getUserCerts() throws CertificateException, TokenException, ASN1Exception, IOException, CertProfileException {
		CertificateFactory.getInstance("X509");
		ArrayList certList = new ArrayList();
		// Sorted so the result keeps the same order between calls.
		X509Certificate[] certs = inOrder(manager.getPermCerts());
		for (int i = 0; i < certs.length; i++) {
			CertProfile cp = CertProfile.getInstance(certs[i].getEncoded());
			if (!cp.isCA()) {
				try {
					// Used only as a test: ObjectNotFoundException means the certificate has no
					// private key and is left out.
					manager.findPrivKeyByCert(certs[i]);
					// The NSS nickname is kept with the profile so the entry can be shown and
					// found by it.
					certList.add(new InternalCertProfile(cp, certs[i].getNickname()));
				} catch (ObjectNotFoundException e) {
				}
			}
		}
		return certList;
	}

	/**
	 * NSS hands the certificates out in an order that changes from call to call, and the screens
	 * take a certificate by its place in a list: every list keeps one order, by nickname, issuer
	 * and serial number.
	 */
	private static X509Certificate[] inOrder(X509Certificate[] certs) {
		// Sorts the given array in place and returns it. Nicknames null, "b", "a" come out as
		// null, "a", "b"; equal nicknames are ordered by the issuer DN text and then by serial
		// number.
		Arrays.sort(certs, Comparator.comparing(X509Certificate::getNickname, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
				.thenComparing(cert -> cert.getIssuerDN().toString()).thenComparing(X509Certificate::getSerialNumber));
		return certs;
	}

	private List getCACerts() throws CertStoreAccessFailException {
		try {
			// Read through the current profile; for this class's own getCerts the group holds the
			// manager's CA certificates.
			return csp.getCertStore().getCerts("RootCertificates").getList();
		} catch (CertStoreStartFailException e) {
			throw new CertStoreAccessFailException(e.toString());
		}
	}

	public List getAllCerts() throws CertStoreAccessFailException {
		try {
			// Despite the method name, only the "TrustedCertificates" group of csp is read; in
			// this class's own getCerts that group holds only non-CA certificates.
			return csp.getCertStore().getCerts("TrustedCertificates").getList();
		} catch (CertStoreStartFailException e) {
			throw new CertStoreAccessFailException(e.toString());
		}
	}

	public void deleteCertPackage(CertProfile certProfile) throws SecureStoreException {
		try {
			// Mirrors importPFXProfile: when another profile is current the certificate is also
			// removed from this store, then from the current one.
			if (!defaultCSP.is(csp))
				defaultCSP.getCertStore().removeCert(certProfile);
			csp.getCertStore().removeCert(certProfile);
		} catch (CertStoreUpdateFailException e) {
			throw new SecureStoreException("Can not update data tor certificate store " + e.toString());
		} catch (CertStoreStartFailException e) {
			throw new SecureStoreException("Can not start certificate store " + e.toString());
		}
	}

	public void deletePrivateKey(KeyPair keyPair) throws SecureStoreException {
		try {
			PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
			// The key must be a PK11PrivKey; any other type fails the cast and is reported as
			// SecureStoreException.
			ksStore.deletePrivateKey((PK11PrivKey)keyPair.getPrivate());
		} catch (Exception e) {
			throw new SecureStoreException("Private key delete error," + e.toString());
		}
	}
	
	

	public CSRGeneration getCSRGenerator() throws SecureStoreException {
		try {
			// The generator is given this operator.
			return new JSSCSRGenerator(this);
		} catch (Exception e) {
			throw new SecureStoreException(e.toString());
		}
	}
	
	

	public KeyStore getKeyStore() throws SecureStoreException {
		// Always throws, so callers must use getJCAPrivateKey or getPrivateKey to reach keys.
		throw new SecureStoreException("Store Operator not support Java Key store functionalities ");
	}

	public String getKeyIdentifier(Key key) {
		// Always null for every key.
		return null;
	}

	public PrivateKey getPrivateKey(CertProfile cer) throws SecureStoreFindingFailException {
		org.mozilla.jss.crypto.X509Certificate inCert = null;
		// Rejects null before any lookup, so the caller gets a finding exception and not a
		// NullPointerException.
		if (cer == null)
			throw new SecureStoreFindingFailException(providerName.getProviderInstance(),"Certificate by issuer and serialnumber  "," the supplied certificate is null");
		try {
			// Any lookup failure is reported as a finding exception carrying the provider
			// instance.
			inCert = getInternalCert(cer);
		} catch (Exception e) {
			throw new SecureStoreFindingFailException(providerName.getProviderInstance(),"Find certificate by issuer and serial number  ",e.toString());
		}
		PrivateKey key;
		try {
			// The certificate's owning token is not asked for: in JSS 5 that token object frees
			// the certificate's slot when it is collected, and NSS then crashes on the next use.
			key = (PrivateKey)manager.findPrivKeyByCert(inCert);
		} catch (Exception e) {
			throw new SecureStoreFindingFailException(providerName.getProviderInstance(),"PrivateKey ",e.getMessage());
		}
		return key;
	}

	public CryptoOperator getCryptoOperator() {
		// Every call creates a new crypto operator that shares this operator's manager and its
		// supported algorithms.
		return new JSSCryptoOperator(manager, getSupportAlgorithm());
	}

	public String getInfos() {
		// Describes the manager and storeToken through a token viewer built for each call.
		JSSTokenViewer tv = new JSSTokenViewer(manager, storeToken);
		return tv.getInfos();
	}

	/**
	 * Find CertProfile in TRUSTED Certificate List.<br>
	 */
	private CertProfile findCert(CertList.KeyWord key,String value) throws CertProfileNotFoundInListException, CertStoreAccessFailException {
		return findCert(key,value,null);
	}

	/**
	 * Find CertProfile with 'issuer+SerialNumber' key in TRUSTED Certificate List.<br>
	 */
	private CertProfile findCert(CertList.KeyWord key,String value1,String value2) throws CertProfileNotFoundInListException, CertStoreAccessFailException {
		// Each search rebuilds the list from storeToken's non-CA certificates through this class's
		// own getCerts, whatever profile csp holds.
		CertList list = getCerts("TrustedCertificates");
		String searchValue = value1;
		// The two parts are joined without a separator: issuer "CN=CA" with serial "1234" is
		// looked up as "CN=CA1234".
		if (value2 != null)
			searchValue = searchValue + value2;
		return list.getCertByRefNo(key, searchValue);
	}

	public CertProfile findCertBySubjectName(String subjectName) throws CertificateFindingFailException, CertProfileNotFoundInListException {
		try {
			// A store access failure becomes CertificateFindingFailException, while a miss passes
			// through as CertProfileNotFoundInListException; the three finders below work the same
			// way.
			return findCert(CertList.IDX_SUBJECT_NAME,subjectName);
		} catch (CertStoreAccessFailException e) {
			throw new CertificateFindingFailException("Certificate",e.toString());
		}
	}

	public CertProfile findCertByCN(String cn) throws CertificateFindingFailException, CertProfileNotFoundInListException {
		try {
			return findCert(CertList.IDX_CN,cn);
		} catch (CertStoreAccessFailException e) {
			throw new CertificateFindingFailException("Certificate",e.toString());
		}
	}

	public CertProfile findCertByEMail(String emailAddress) throws CertificateFindingFailException, CertProfileNotFoundInListException {
		try {
			return findCert(CertList.IDX_EMAIL,emailAddress);
		} catch (CertStoreAccessFailException e) {
			throw new CertificateFindingFailException("Certificate",e.toString());
		}
	}

	public CertProfile findCertByIssuerAndSerialNumber(String issuerSubjectName,String serialNumber) throws CertificateFindingFailException, CertProfileNotFoundInListException {
		try {
			return findCert(CertList.IDX_ISSUER_AND_SN,issuerSubjectName,serialNumber);
		} catch (CertStoreAccessFailException e) {
			throw new CertificateFindingFailException("Certificate",e.toString());
		}
	}

	public CertProfile getCertByRefID(String refNo) throws CertificateFindingFailException {
		// Always fails; this store has no reference-number mapping.
		throw new CertificateFindingFailException("Certificate","Internal Certstore do not support this operation.");
	}

	public CertList getCerts() throws CertStoreAccessFailException {
		// Returns every certificate in storeToken's crypto store, CA and non-CA alike.
		return (CertList)getCerts("AllCertificates");
	}

	/**
	 * Return CertStore as CertList.
	 */
	public CertList getCerts(String certGroup) throws CertStoreAccessFailException {
		int cnt = 0;
		String fn = "";
		try {
			CertList list = new CertList();
			PK11Token ksToken = (PK11Token)manager.getInternalKeyStorageToken();
			PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
			// Group names are case-sensitive here, unlike in getCertificates.
			if (certGroup.equals("TrustedCertificates")) {
				// Only certificates held by storeToken are read, and CA certificates are left out.
				X509Certificate[] certs = inOrder(ksStore.getCertificates());
				for (int i = 0 ; i < certs.length; i++) {
					InternalCertProfile cp = new InternalCertProfile(CertProfile.getInstance(certs[i].getEncoded()),certs[i].getNickname());
					if (!cp.isCA()) {
						cnt++;
						list.setCert(cp);
					}
				}
				return list;
			} else if (certGroup.equals("RootCertificates")) {
				// CA certificates come from the manager and so from every token it knows; each is
				// kept only when CertProfile also sees it as a CA.
				X509Certificate[] certs = inOrder(manager.getCACerts());
				for (int i = 0 ; i < certs.length; i++) {
					InternalCertProfile cp = new InternalCertProfile(CertProfile.getInstance(certs[i].getEncoded()),certs[i].getNickname());
					if (cp.isCA()) {
						cnt++;
						list.setCert(cp);
					}
				}
				return list;
			} else if (certGroup.equals("AllCertificates")) {
				X509Certificate[] certs = inOrder(ksStore.getCertificates());
				for (int i = 0 ; i < certs.length; i++) {
					cnt++;
					InternalCertProfile cp = new InternalCertProfile(CertProfile.getInstance(certs[i].getEncoded()),certs[i].getNickname());
					list.setCert(cp);
				}
				return list;
			} else {
				// Thrown inside the try, so it reaches the caller wrapped again as a
				// CertStoreAccessFailException.
				throw new CertStoreAccessFailException("There are no group  " + certGroup + " in certificate store.");
			}
		} catch (Exception e) {
			throw new CertStoreAccessFailException("Error while access to JSS Internal Certificate Store, " + e.toString());
		}
	}

	public void removeAllCerts() throws CertStoreUpdateFailException {
		try {
			// The list is read in full before the loop, so deleting entries does not change what
			// is iterated; the first failure stops the loop and leaves the rest in place.
			Iterator certs = this.getCerts("AllCertificates").getIterator();
			while (certs.hasNext()) {
				CertProfile cer = (CertProfile)certs.next();
				removeCert(cer);
			}
		} catch (Exception e) {
			throw new CertStoreUpdateFailException(e.toString());
		}
	}

	public void removeCert(CertProfile cert) throws CertStoreUpdateFailException {
		try {
			PK11Store ksStore = (PK11Store)storeToken.getCryptoStore();
			byte[] issuer = cert.getX509Cert().getIssuerX500Principal().getEncoded();
			INTEGER sn = new INTEGER(cert.getSerialNumber());
			// A certificate unknown to the manager throws ObjectNotFoundException, caught below,
			// so removing a missing certificate does nothing.
			X509Certificate xCert = manager.findCertByIssuerAndSerialNumber(issuer, sn);
			PK11PrivKey pk = null;
			try {
				// The matching private key is deleted first, while the certificate is still there
				// to find it; a certificate without a key is still deleted.
				pk = (PK11PrivKey)manager.findPrivKeyByCert(xCert);
				ksStore.deletePrivateKey(pk);
			} catch (ObjectNotFoundException e) { // not found pvt key
				// do nothing
			} catch (NoSuchItemOnTokenException e) {
				throw new CertStoreUpdateFailException("Private key entry delete error," + e.toString());
			}
			try {
				// Deletes from storeToken's crypto store; a certificate found on another token
				// fails here with NoSuchItemOnTokenException.
				ksStore.deleteCert(xCert);
			} catch (NoSuchItemOnTokenException e) {
				throw new CertStoreUpdateFailException("Certificate entry delete error," + e.toString());
			}
		} catch (ObjectNotFoundException e) {
			// do nothing as miner error
		} catch (TokenException e) {
			throw new CertStoreUpdateFailException("JSS Key store token error while try to delete certificate, ," + e.toString());
		}
	}

	public void setCert(CertProfile cert) throws CertStoreUpdateFailException {
		try {
			byte[] cerInBytes = cert.getBytes();
			InternalCertificate incert = null;
			if (cert.isCA()) {
				// CA certificates are imported as a CA package and their SSL trust flags are set
				// at once.
				incert = (InternalCertificate)manager.importCACertPackage(cerInBytes);
				incert.setSSLTrust(18);
			} else {
				try {
					String fn = getCertId(cert);
					// A user certificate is imported under the getCertId nickname and then made
					// permanent with the same nickname.
					manager.importCertToPerm(manager.importCertPackage(cerInBytes, fn),fn);
				} catch (NoSuchItemOnTokenException e) {
					// no matching user key on the token, import as a CA package instead
					manager.importCACertPackage(cerInBytes);
				}
			}
		} catch (Exception e) {
			throw new CertStoreUpdateFailException(e.toString());
		}
	}

	public void setCertByRefID(String refNo,CertProfile cert) throws CertStoreUpdateFailException {
		// Always fails; the internal store keeps no reference-number mapping.
		throw new CertStoreUpdateFailException("Internal store do not support certificate mapping feature.");
	}

	public void setCerts(CertProfile[] certs) throws CertStoreUpdateFailException {
		try {
			// Certificates are stored one by one in array order; those before a failure remain
			// stored.
			for (int c = 0; c < certs.length; c++) {
				setCert(certs[c]);
			}
		} catch (Exception e) {
			throw new CertStoreUpdateFailException(e.toString());
		}
	}

	public String getProvider() {
		// The name of the Mozilla JSS provider, fixed by providerName.
		return providerName.getName();
	}

	public CertStoreParams getParameters() {
		// A new, empty parameter set on each call.
		return new CertStoreParams();
	}

	public void start(CertStoreParams params) throws CertStoreStartFailException {
		// do nothing
	}

	public void stop() throws CertStoreStopFailException {
		// do nothing
	}

	public boolean isStart() {
		return true;
	}

	public int getOperatorNumber() {
		// Always zero for this operator.
		return 0;
	}

	public static CertStoreOperation getInstance() throws CertStoreConstructionFailException {
		// Always throws; this store is reached only through an operator built on a CryptoManager
		// and token.
		throw new CertStoreConstructionFailException("MozillaCertStore"," JSS Certstore do not support external certificate store operation.");
	}

	public CertStoreList getSupportedCertStore() {
		// Adds profile 2 to the superclass list and profile 1 as well on Windows; a profile that
		// cannot be built is skipped and the list is returned as far as it was filled.
		CertStoreList csl = super.getSupportedCertStore();
		try {
			csl.setCertStoreProfile(CertStoreProfile.getInstance(2));
			if (SysEnv.isOS(SysEnv.OS_WINDOWS))
				csl.setCertStoreProfile(CertStoreProfile.getInstance(1));
		} catch (CertStoreConstructionFailException e) {
			// do nothing
		}
		return csl;
	}

	public void setCertStore(CertStoreProfile csp) {
		// Null restores defaultCSP, so csp is never left null by this method.
		if (csp == null)
			super.setCertStore(defaultCSP);
		else
			super.setCertStore(csp);
	}

}
