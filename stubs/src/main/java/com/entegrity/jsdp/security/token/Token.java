/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's Token (one PKCS#11 slot) for th.co.solvero.security.pki.Operator.WSJSDP.
 * A slot is the file ${jsdp.dir}/slot-<slotOrdinal>/token.properties (jsdp.dir defaults to
 * ${user.home}/.jsdp). The PIN wraps a random master key (PBKDF2 + AES-GCM); private keys are kept as
 * PKCS#8 encrypted with that key, public keys as X.509 SPKI, certificates as DER. The mechanisms are
 * the JDK's own.
 */
package com.entegrity.jsdp.security.token;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Token {

	private static final String PKCS11_CLASS = "com.entegrity.jsdp.security.token.pkcs11.PKCS11TokenSpi";

	private static final String[] JDK_PROVIDERS = { "SUN", "SunRsaSign", "SunEC", "SunJCE" };

	private static final int MIN_PIN = 4, MAX_PIN = 255, MAX_TRIES = 3;

	private final File file;

	/** the unwrapped master key while logged in */
	private SecretKey master;

	private Token(File file) {
		this.file = file;
	}

	public static Token getInstance(Properties props) throws TokenTypeNotSupportedException {
		String cls = props.getProperty("class");
		if (cls != null && !cls.equals(PKCS11_CLASS))
			throw new TokenTypeNotSupportedException("Token type not supported: " + cls);
		File base = new File(System.getProperty("jsdp.dir", System.getProperty("user.home") + File.separator + ".jsdp"));
		return new Token(new File(new File(base, "slot-" + props.getProperty("slotOrdinal", "0")), "token.properties"));
	}

	/** The program logs in with "user PIN" (JSDPTokenOperator.open); a slot has one user, so the part before the first space is not checked. */
	public synchronized void login(byte[] pin) throws PasswordIncorrectException, PasswordBlockedException,
			InvalidPasswordLengthException, TokenException {
		int user = new String(pin, StandardCharsets.ISO_8859_1).indexOf(' ');
		master = unlock(read(), Arrays.copyOfRange(pin, user + 1, pin.length), "C_Login failed");
	}

	public synchronized void logout() {
		master = null;
	}

	/** An uninitialised slot takes any old PIN and gets its master key here. */
	public synchronized void changePassword(byte[] oldPin, byte[] newPin) throws InvalidPasswordLengthException,
			PasswordIncorrectException, TokenException {
		checkLength(newPin, "C_SetPIN failed");
		Properties p = read();
		SecretKey key = p.getProperty("pin.key") == null ? new SecretKeySpec(random(32), "AES")
				: unlock(p, oldPin, "C_SetPIN failed");
		byte[] salt = random(16);
		try {
			p.setProperty("pin.key", b64(crypt(Cipher.ENCRYPT_MODE, pinKey(newPin, salt), key.getEncoded())));
		} catch (GeneralSecurityException e) {
			throw new TokenException("C_SetPIN failed, " + e);
		}
		p.setProperty("pin.salt", b64(salt));
		write(p);
	}

	private SecretKey unlock(Properties p, byte[] pin, String op) throws PasswordIncorrectException,
			PasswordBlockedException, InvalidPasswordLengthException, TokenException {
		if (p.getProperty("pin.key") == null)
			throw new TokenException(op + ", CKR_USER_PIN_NOT_INITIALIZED");
		int tries = Integer.parseInt(p.getProperty("pin.failures", "0"));
		if (tries >= MAX_TRIES)
			throw new PasswordBlockedException(op + ", CKR_PIN_LOCKED");
		checkLength(pin, op);
		try {
			byte[] key = crypt(Cipher.DECRYPT_MODE, pinKey(pin, unb64(p.getProperty("pin.salt"))),
					unb64(p.getProperty("pin.key")));
			if (tries > 0) {
				p.remove("pin.failures");
				write(p);
			}
			return new SecretKeySpec(key, "AES");
		} catch (AEADBadTagException e) {
			p.setProperty("pin.failures", String.valueOf(tries + 1));
			write(p);
			throw new PasswordIncorrectException(op + ", CKR_PIN_INCORRECT");
		} catch (GeneralSecurityException e) {
			throw new TokenException(op + ", " + e);
		}
	}

	private static void checkLength(byte[] pin, String op) throws InvalidPasswordLengthException {
		if (pin.length < MIN_PIN || pin.length > MAX_PIN)
			throw new InvalidPasswordLengthException(op + ", CKR_PIN_LEN_RANGE (" + MIN_PIN + ".." + MAX_PIN + ")");
	}

	public TokenProperties getTokenProperties() throws TokenException {
		TreeSet<String> mechanisms = new TreeSet<String>();
		for (String name : JDK_PROVIDERS) {
			Provider p = Security.getProvider(name);
			if (p != null)
				for (Provider.Service s : p.getServices())
					if (Arrays.asList("Cipher", "Signature", "MessageDigest", "KeyPairGenerator", "KeyGenerator", "SecureRandom")
							.contains(s.getType()))
						mechanisms.add(s.getType() + " " + s.getAlgorithm());
		}
		return new TokenProperties(false, false, true, mechanisms);
	}

	/** alias to PrivateKey (only while logged in) or PublicKey; a copy, so callers may remove while enumerating */
	public synchronized Hashtable getKeys() throws TokenException {
		Hashtable<String, Key> keys = new Hashtable<String, Key>();
		Properties p = read();
		try {
			for (String name : p.stringPropertyNames()) {
				if (name.startsWith("pub.")) {
					String[] v = p.getProperty(name).split(":", 2);
					keys.put(name.substring(4), KeyFactory.getInstance(v[0], jdk("KeyFactory", v[0]))
							.generatePublic(new X509EncodedKeySpec(unb64(v[1]))));
				} else if (name.startsWith("prv.") && master != null) {
					String[] v = p.getProperty(name).split(":", 2);
					keys.put(name.substring(4), KeyFactory.getInstance(v[0], jdk("KeyFactory", v[0]))
							.generatePrivate(new PKCS8EncodedKeySpec(crypt(Cipher.DECRYPT_MODE, master, unb64(v[1])))));
				}
			}
		} catch (GeneralSecurityException e) {
			throw new TokenException("C_GetAttributeValue failed, " + e);
		}
		return keys;
	}

	/** alias to TokenCertificateEntry, a copy */
	public synchronized Hashtable getCertificates() throws TokenException {
		Hashtable<String, TokenCertificateEntry> certs = new Hashtable<String, TokenCertificateEntry>();
		Properties p = read();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", jdk("CertificateFactory", "X.509"));
			for (String name : p.stringPropertyNames()) {
				if (name.startsWith("crt.")) {
					String[] v = p.getProperty(name).split(":", 2);
					certs.put(name.substring(4), new TokenCertificateEntry(
							(X509Certificate) cf.generateCertificate(new ByteArrayInputStream(unb64(v[1]))),
							Boolean.parseBoolean(v[0])));
				}
			}
		} catch (GeneralSecurityException e) {
			throw new TokenException("C_GetAttributeValue failed, " + e);
		}
		return certs;
	}

	/** alias to byte[], a copy */
	public synchronized Hashtable getDataObjects() throws TokenException {
		Hashtable<String, byte[]> data = new Hashtable<String, byte[]>();
		Properties p = read();
		for (String name : p.stringPropertyNames())
			if (name.startsWith("dat."))
				data.put(name.substring(4), unb64(p.getProperty(name)));
		return data;
	}

	/** SHA-1 of the RSA modulus (the PKCS#11 CKA_ID habit), so a private key, its public key and its certificate share it; SHA-1 of the encoding for other keys. */
	public byte[] calculateKeyId(Key key) {
		byte[] data = key.getEncoded();
		if (key instanceof RSAKey) {
			data = ((RSAKey) key).getModulus().toByteArray();
			if (data[0] == 0)
				data = Arrays.copyOfRange(data, 1, data.length);
		}
		try {
			return MessageDigest.getInstance("SHA-1", jdk("MessageDigest", "SHA-1")).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void store(String alias, PrivateKey key, boolean token, boolean sensitive, byte[] id)
			throws TokenException {
		if (master == null)
			throw new TokenException("C_CreateObject failed, CKR_USER_NOT_LOGGED_IN");
		Properties p = read();
		if (p.containsKey("prv." + alias) || p.containsKey("pub." + alias))
			throw new TokenException("Alias not unique: " + alias);
		try {
			p.setProperty("prv." + alias, key.getAlgorithm() + ":" + b64(crypt(Cipher.ENCRYPT_MODE, master, key.getEncoded())));
		} catch (GeneralSecurityException e) {
			throw new TokenException("C_CreateObject failed, " + e);
		}
		write(p);
	}

	public synchronized void store(String alias, PublicKey key, boolean token, boolean modifiable, boolean trusted)
			throws TokenException {
		Properties p = read();
		if (p.containsKey("prv." + alias) || p.containsKey("pub." + alias))
			throw new TokenException("Key alias already present: " + alias);
		p.setProperty("pub." + alias, key.getAlgorithm() + ":" + b64(key.getEncoded()));
		write(p);
	}

	public synchronized void store(String alias, Certificate cert, boolean trusted) throws TokenException {
		Properties p = read();
		try {
			p.setProperty("crt." + alias, trusted + ":" + b64(cert.getEncoded()));
		} catch (GeneralSecurityException e) {
			throw new TokenException("C_CreateObject failed, " + e);
		}
		write(p);
	}

	/** Removing an alias that is not there does nothing. */
	public synchronized void removeKey(String alias) throws TokenException {
		remove("prv." + alias, "pub." + alias);
	}

	public synchronized void removeCertificate(String alias, boolean trusted) throws TokenException {
		remove("crt." + alias);
	}

	public synchronized void removeDataObject(String alias, boolean isPrivate) throws TokenException {
		remove("dat." + alias);
	}

	private void remove(String... names) throws TokenException {
		Properties p = read();
		boolean changed = false;
		for (String name : names)
			changed |= p.remove(name) != null;
		if (changed)
			write(p);
	}

	public SecureRandom newSecureRandomMechanism(String algorithm) throws NoSuchAlgorithmException {
		try {
			return SecureRandom.getInstance(algorithm, jdk("SecureRandom", algorithm));
		} catch (NoSuchAlgorithmException e) {
			return new SecureRandom();
		}
	}

	public KeyPairGenerator newKeyPairGeneratorMechanism(String algorithm, boolean token) throws NoSuchAlgorithmException {
		return KeyPairGenerator.getInstance(algorithm, jdk("KeyPairGenerator", algorithm));
	}

	public Cipher newEncryptionMechanism(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance(transformation, jdk("Cipher", transformation.split("/")[0]));
	}

	public KeyGenerator newKeyGeneratorMechanism(String algorithm, boolean token, boolean extractable)
			throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance(algorithm, jdk("KeyGenerator", algorithm));
	}

	public MessageDigest newDigestMechanism(String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm, jdk("MessageDigest", algorithm));
	}

	public Signature newSignatureMechanism(String algorithm) throws NoSuchAlgorithmException {
		return Signature.getInstance(algorithm, jdk("Signature", algorithm));
	}

	/** the first JDK provider that has the service, so a provider installed first (e.g. Mozilla-JSS) is not used */
	private static Provider jdk(String type, String algorithm) throws NoSuchAlgorithmException {
		for (String name : JDK_PROVIDERS) {
			Provider p = Security.getProvider(name);
			if (p != null && p.getService(type, algorithm) != null)
				return p;
		}
		throw new NoSuchAlgorithmException(type + " " + algorithm + " not available");
	}

	private static SecretKey pinKey(byte[] pin, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(new String(pin, StandardCharsets.ISO_8859_1).toCharArray(), salt, 65536, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", jdk("SecretKeyFactory", "PBKDF2WithHmacSHA256"))
				.generateSecret(spec).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	/** AES-GCM; the 12-byte IV is put in front of the cipher text */
	private static byte[] crypt(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding", jdk("Cipher", "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			byte[] iv = random(12);
			c.init(mode, key, new GCMParameterSpec(128, iv));
			byte[] out = c.doFinal(data);
			byte[] all = Arrays.copyOf(iv, iv.length + out.length);
			System.arraycopy(out, 0, all, iv.length, out.length);
			return all;
		}
		c.init(mode, key, new GCMParameterSpec(128, data, 0, 12));
		return c.doFinal(data, 12, data.length - 12);
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		new SecureRandom().nextBytes(b);
		return b;
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	private static byte[] unb64(String s) {
		return Base64.getDecoder().decode(s);
	}

	private Properties read() throws TokenException {
		Properties p = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				throw new TokenException("Cannot read token " + file + ", " + e);
			}
		}
		return p;
	}

	private void write(Properties p) throws TokenException {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(tmp)) {
				p.store(out, null);
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new TokenException("Cannot write token " + file + ", " + e);
		}
	}
}
