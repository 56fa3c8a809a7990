/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's KeyStore "JSDP": load() takes the token Properties text (class, name,
 * slotOrdinal) and the PIN; the entries are the Token's keys and certificates.
 */
package com.entegrity.jsdp.security.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

import com.entegrity.jsdp.security.token.Token;
import com.entegrity.jsdp.security.token.TokenCertificateEntry;
import com.entegrity.jsdp.security.token.TokenException;
import com.entegrity.jsdp.security.token.TokenTypeNotSupportedException;

public class JSDPKeyStore extends KeyStoreSpi {

	private Token token;

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException {
		if (stream == null)
			throw new IOException("The JSDP keystore needs the token properties");
		Properties props = new Properties();
		props.load(stream);
		try {
			token = Token.getInstance(props);
			if (password != null)
				token.login(new String(password).getBytes());
		} catch (TokenTypeNotSupportedException e) {
			throw new IOException(e.getMessage(), e);
		} catch (TokenException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Every change is written to the token at once, so there is nothing to flush. */
	@Override
	public void engineStore(OutputStream stream, char[] password) {
	}

	private Hashtable keys() {
		try {
			return token.getKeys();
		} catch (TokenException e) {
			throw new ProviderException(e.getMessage(), e);
		}
	}

	private Hashtable certs() {
		try {
			return token.getCertificates();
		} catch (TokenException e) {
			throw new ProviderException(e.getMessage(), e);
		}
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return (Key) keys().get(alias);
	}

	/** the certificate whose public key has the key's id, if the token holds one */
	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		Key key = engineGetKey(alias, null);
		if (key == null)
			return null;
		byte[] id = token.calculateKeyId(key);
		for (Object o : certs().values()) {
			Certificate cert = ((TokenCertificateEntry) o).getCertificate();
			if (Arrays.equals(id, token.calculateKeyId(cert.getPublicKey())))
				return new Certificate[] { cert };
		}
		return null;
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		TokenCertificateEntry entry = (TokenCertificateEntry) certs().get(alias);
		return entry == null ? null : entry.getCertificate();
	}

	/** The token keeps no dates. */
	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		try {
			if (key instanceof PrivateKey)
				token.store(alias, (PrivateKey) key, true, true, token.calculateKeyId(key));
			else if (key instanceof PublicKey)
				token.store(alias, (PublicKey) key, true, true, true);
			else
				throw new KeyStoreException("Only private and public keys can be stored");
		} catch (TokenException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("Encoded keys can not be stored on the token");
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		try {
			token.store(alias, cert, true);
		} catch (TokenException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		try {
			token.removeKey(alias);
			token.removeCertificate(alias, true);
		} catch (TokenException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
	}

	@Override
	public Enumeration<String> engineAliases() {
		TreeSet<String> aliases = new TreeSet<String>(keys().keySet());
		aliases.addAll(certs().keySet());
		return Collections.enumeration(aliases);
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return keys().containsKey(alias) || certs().containsKey(alias);
	}

	@Override
	public int engineSize() {
		return Collections.list(engineAliases()).size();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return keys().containsKey(alias);
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return !keys().containsKey(alias) && certs().containsKey(alias);
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		Hashtable certs = certs();
		for (Object alias : certs.keySet())
			if (((TokenCertificateEntry) certs.get(alias)).getCertificate().equals(cert))
				return (String) alias;
		return null;
	}
}
