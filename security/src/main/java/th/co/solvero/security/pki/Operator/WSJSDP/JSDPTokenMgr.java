package th.co.solvero.security.pki.Operator.WSJSDP;

import com.entegrity.jsdp.security.provider.JSDP;
import com.entegrity.jsdp.security.token.InvalidPasswordLengthException;
import com.entegrity.jsdp.security.token.PasswordBlockedException;
import com.entegrity.jsdp.security.token.PasswordIncorrectException;
import com.entegrity.jsdp.security.token.Token;
import com.entegrity.jsdp.security.token.TokenCertificateEntry;
import com.entegrity.jsdp.security.token.TokenException;
import com.entegrity.jsdp.security.token.TokenTypeNotSupportedException;
import com.entegrity.jsdp.utils.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import th.co.solvero.security.pki.Certification.InternalCertProfile;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.utils.SysEnv;

/**
 * Manages one PKCS#11 slot through the JSDP token API and a JSDP KeyStore. Objects are addressed
 * by alias: a type prefix followed by a hex identifier.
 */
public class JSDPTokenMgr {

	public static String TOKEN_CLASS = "com.entegrity.jsdp.security.token.pkcs11.PKCS11TokenSpi";

	public static String SOLARIS_DRIVER = "wspkcs11d.so";

	public static String WIN_DRIVER = "wspkcs11d.dll";

	/**
	 * prefix of alias or label of certificate
	 */
	public static final String CERTIFICATE_ROOT_TAG = "CERTR:";

	/**
	 * prefix of alias or label of certificate
	 */
	public static final String CERTIFICATE_EXTERNAL_TAG = "CERTE:";

	/**
	 * prefix of alias or label of certificate
	 */
	public static final String CERTIFICATE_INTERNAL_TAG = "CERTI:";

	/**
	 * prefix of alias or label private key
	 */
	public static final String PRIVATEKEY_TAG = "PRVK:";

	/**
	 * prefix of alias or label publick key
	 */
	public static final String PUBLICKEY_TAG = "PUBK:";

	/**
	 * prefix of alias or label secret key
	 */
	public static final String SECRETKEY_TAG = "SECK:";

	private MessageDigest hasher;

	private String dynamic_lib = null;

	private Properties tokenProperties;

	private Token token;

	private KeyStore keyStore;

	private Provider secureProvider;

	protected JSDPTokenMgr(Token token) throws NoSuchAlgorithmException, KeyStoreException {
		super();
		this.token = token;
		// The SHA1 digest of a certificate's encoding is the hex part of its alias, so the import
		// and delete paths must use the same algorithm or earlier entries can no longer be found.
		hasher = MessageDigest.getInstance("SHA1");
		keyStore = KeyStore.getInstance("JSDP");
		secureProvider = new JSDP();
	}

	private void setProperties(Properties prop) {
		tokenProperties = prop;
	}

	/**
	 * Only Solaris and Windows are mapped to a driver. On any other OS the "name" property stays
	 * an empty string.
	 */
	public static JSDPTokenMgr getInstance(int slotno) throws TokenTypeNotSupportedException, NoSuchAlgorithmException,
			KeyStoreException {
		String dynamic_lib = "", os = SysEnv.getOSName();
		if (os.equalsIgnoreCase(SysEnv.OS_SOLARIS)) {
			dynamic_lib = SOLARIS_DRIVER;
		} else if (os.equalsIgnoreCase(SysEnv.OS_WINDOWS)) {
			dynamic_lib = WIN_DRIVER;
		}
		Properties tokenProperties = new Properties();
		tokenProperties.setProperty("class", TOKEN_CLASS);
		tokenProperties.setProperty("name", dynamic_lib);
		// The slot number is passed as a decimal string, for example 2 becomes "2".
		tokenProperties.setProperty("slotOrdinal", "" + slotno);
		// The same Properties object is also kept on the instance, because load() passes it again
		// to the KeyStore.
		JSDPTokenMgr tm = new JSDPTokenMgr(Token.getInstance(tokenProperties));
		tm.setProperties(tokenProperties);
		return tm;
	}

	/**
	 * find certificate object on token by issuer and certificate's serial
	 * number
	 * 
	 * @param issuer
	 * @param sn
	 * @return X509Certificate if found
	 * @throws TokenException
	 *             when get certificates object failure or certificate
	 *             reinstantiation failure
	 */
	@SuppressWarnings("rawtypes")
	protected X509Certificate findCertificate(X500Principal issuer, BigInteger sn) throws TokenException {
		// Returns null when no certificate matches. If several certificates match, the first one
		// reached in Hashtable order wins.
		X509Certificate xCer = null;
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			TokenCertificateEntry entry = (TokenCertificateEntry) tbl.get(alias);
			X509Certificate cert = (X509Certificate) entry.getCertificate();
			// The serial number is compared with compareTo, so only the numeric value matters.
			if (cert.getIssuerX500Principal().equals(issuer) && cert.getSerialNumber().compareTo(sn) == 0) {
				xCer = cert;
				break;
			}
		}
		return xCer;
	}

	/**
	 * find private key on token by public id
	 * 
	 * @param publ
	 *            public key
	 * @return PrivateKey if found
	 * @throws TokenException
	 *             when fail to extract private key or private key
	 *             reinstantiation failure
	 */
	@SuppressWarnings("rawtypes")
	protected PrivateKey findPrivateKey(PublicKey publ) throws TokenException {
		// Private keys are stored under PRVK: plus the hex key id of the matching public key, as
		// importKeys writes them. A lookup therefore needs only the public key.
		String keyAlias = PRIVATEKEY_TAG + ByteBuffer.toHex(token.calculateKeyId(publ));
		PrivateKey privKey = null;
		Hashtable tbl = token.getKeys();
		Enumeration enu = tbl.keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			if (alias.equals(keyAlias)) {
				privKey = (PrivateKey) tbl.get(alias);
				break;
			}
		}
		// Null when the token holds no key under that alias.
		return privKey;
	}

	/**
	 * loading crypto token with PIN code
	 * 
	 * @throws PasswordIncorrectException
	 *             - When provided PIN is incorrect
	 * @throws PasswordBlockedException
	 *             - When the PIN has been blocked and can not be used any more
	 * @throws InvalidPasswordLengthException
	 *             - If the provided PIN is out of PIN length values allowed by
	 *             this token.
	 * @throws TokenException
	 *             - In any other cases specified by the underlying crypto token
	 * @throws IOException
	 *             when failure to load keystore instance
	 * @throws NoSuchAlgorithmException
	 *             when failure to load keystore
	 * @throws CertificateException
	 *             when failure to load keystore
	 */
	protected void load(PinCode pin) throws PasswordIncorrectException, PasswordBlockedException,
			InvalidPasswordLengthException, TokenException, IOException, NoSuchAlgorithmException, CertificateException {
		// The token properties are serialized into a stream because KeyStore.load takes an
		// InputStream. The JSDP store reads its slot settings from it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tokenProperties.store(baos, null);
		// toString and getBytes both use the platform default charset, so the round trip keeps the
		// ASCII property text unchanged.
		String s = baos.toString();
		baos.close();
		ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
		// -- load JCE KeyStore
		keyStore.load(bais, pin.getPassword());
		bais.close();
		// -- login Token
		token.login(pin.getBytes());
	}

	/**
	 * 
	 * @throws KeyStoreException
	 *             when fail to use keyStore api
	 * @throws NoSuchAlgorithmException
	 *             when fail to use keyStore api
	 * @throws CertificateException
	 *             when fail to use keyStore api
	 * @throws IOException
	 *             when fail to use keyStore api
	 */
	protected void unload() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		keyStore.store(null, null);
		// -- finish Token
		token.logout();
	}

	/**
	 * change password auth with provided password
	 * 
	 * @param pin1
	 *            - old PIN code
	 * @param pin2
	 *            - new PIN code
	 * @throws InvalidPasswordLengthException
	 *             When provided newPassword is invalid (in length)
	 * @throws PasswordIncorrectException
	 *             When oldPassword is incorrect
	 * @throws TokenException
	 *             In any other cases specified by the underlying crypto token
	 */
	protected void changePassword(byte[] pin1, byte[] pin2) throws InvalidPasswordLengthException,
			PasswordIncorrectException, TokenException {
		token.changePassword(pin1, pin2);
	}

	protected Token getToken() {
		return token;
	}

	protected KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * import private and public key from pair and set permanent
	 * 
	 * @param priv
	 * @param publ
	 * @throws TokenException
	 *             when failure to import keymaterial
	 * @throws IllegalArgumentException
	 */
	protected void importKeys(PrivateKey priv, PublicKey publ) throws TokenException, IllegalArgumentException {
		// One key id links the pair. The private key stores it as its id attribute, and the public
		// key's alias is built from the same value.
		byte[] publKeyId = token.calculateKeyId(publ);
		token.store(PRIVATEKEY_TAG + ByteBuffer.toHex(publKeyId), priv, true, true, publKeyId);
		token.store(PUBLICKEY_TAG + ByteBuffer.toHex(publKeyId), publ, true, true, true);
	}

	/**
	 * return key identifier of provided crypto object
	 * 
	 * @param key
	 * @return key identity
	 */
	protected String getKeyIdentifier(Key key) {
		return ByteBuffer.toHex(token.calculateKeyId(key));
	}

	protected void importCertificate(Certificate cer) throws TokenException, IllegalArgumentException,
			CertificateEncodingException {
		// The certificate alias is SHA1 over the DER encoding, so importing the same certificate
		// twice targets the same alias.
		byte[] digest = hasher.digest(cer.getEncoded());
		// The prefix is decided when the certificate is stored. A key imported afterwards does not
		// change an existing CERTE: alias.
		token.store(getCertAliasPrefix(cer) + ByteBuffer.toHex(digest), cer, true);
	}

	/**
	 * internal prefix when the token holds the matching private key, external
	 * otherwise
	 */
	@SuppressWarnings("rawtypes")
	private String getCertAliasPrefix(Certificate cer) throws TokenException {
		String aliasPrefix = null;
		String keyId = PRIVATEKEY_TAG + ByteBuffer.toHex(token.calculateKeyId(cer.getPublicKey()));
		Hashtable tbl = token.getKeys();
		Enumeration enu = tbl.keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			if (keyId.equals(alias)) {
				aliasPrefix = CERTIFICATE_INTERNAL_TAG;
				break;
			}
		}
		if (aliasPrefix == null)
			aliasPrefix = CERTIFICATE_EXTERNAL_TAG;
		return aliasPrefix;
	}

	protected void deletePrivateKey(PublicKey publ) throws TokenException, IllegalArgumentException {
		token.removeKey(PRIVATEKEY_TAG + ByteBuffer.toHex(token.calculateKeyId(publ)));
	}

	protected void deletePublicKey(PublicKey publ) throws TokenException, IllegalArgumentException {
		token.removeKey(PUBLICKEY_TAG + ByteBuffer.toHex(token.calculateKeyId(publ)));
	}

	protected void deleteCertificate(Certificate cer) throws TokenException, IllegalArgumentException,
			CertificateEncodingException {
		// The prefix it was stored under is unknown, so removal is attempted under all three
		// prefixes with the same digest.
		String certId = ByteBuffer.toHex(hasher.digest(cer.getEncoded()));
		token.removeCertificate(CERTIFICATE_INTERNAL_TAG + certId, true);
		token.removeCertificate(CERTIFICATE_EXTERNAL_TAG + certId, true);
		token.removeCertificate(CERTIFICATE_ROOT_TAG + certId, true);
	}

	protected void deleteAllKeys() throws TokenException, IllegalArgumentException {
		// These bulk deletes enumerate the key set taken from getKeys() and remove each alias from
		// the token while iterating.
		@SuppressWarnings("rawtypes")
		Enumeration enu = token.getKeys().keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			token.removeKey(alias);
		}
	}

	protected void deleteAllCertificates() throws TokenException, IllegalArgumentException {
		@SuppressWarnings("rawtypes")
		Enumeration enu = token.getCertificates().keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			token.removeCertificate(alias, true);
		}
	}

	protected void deleteAllData() throws TokenException, IllegalArgumentException {
		@SuppressWarnings("rawtypes")
		Enumeration enu = token.getDataObjects().keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			token.removeDataObject(alias, true);
		}
	}

	@SuppressWarnings("rawtypes")
	public List getListOfInternalCertificates() throws TokenException, CertificateException {
		ArrayList cers = new ArrayList();
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			// indexOf matches CERTI: anywhere in the alias, not only at its start.
			if (alias.indexOf(CERTIFICATE_INTERNAL_TAG) > -1) {
				TokenCertificateEntry entry = (TokenCertificateEntry) tbl.get(alias);
				Certificate cert = entry.getCertificate();
				cers.add(new InternalCertProfile((X509Certificate) cert, alias));
			}
		}
		return cers;
	}

	@SuppressWarnings("rawtypes")
	public List getListOfTrustedCertificates() throws TokenException, CertificateException {
		ArrayList cers = new ArrayList();
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			TokenCertificateEntry entry = (TokenCertificateEntry) tbl.get(alias);
			Certificate cert = entry.getCertificate();
			cers.add(new InternalCertProfile((X509Certificate) cert, alias));
		}
		return cers;
	}

	@SuppressWarnings("rawtypes")
	public List getListOfRootCertificates() throws TokenException, CertificateException {
		ArrayList cers = new ArrayList();
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			if (alias.startsWith(CERTIFICATE_ROOT_TAG)) {
				TokenCertificateEntry entry = (TokenCertificateEntry) tbl.get(alias);
				Certificate cert = entry.getCertificate();
				cers.add(new InternalCertProfile((X509Certificate) cert, alias));
			}
		}
		return cers;
	}

	protected JSDPTokenViewer getViewer() {
		return new JSDPTokenViewer(token);
	}
}
