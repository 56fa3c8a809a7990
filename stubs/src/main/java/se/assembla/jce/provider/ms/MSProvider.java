/*
 * Stand-in for se.assembla.jce.provider.ms.MSProvider (Assembla JCE provider over the Windows
 * CryptoAPI certificate stores), used by th.co.solvero.security.pki.Operator.Assembla.AJCE_CertStore.
 * Provider "assembla": CertStores MY, ADDRESSBOOK, CA and ROOT are folders of DER files under
 * ${assembla.dir} (default ${user.home}/.assembla); KeyStore "msks" is the ADDRESSBOOK folder, where
 * setCertificateEntry writes (a null alias becomes the certificate's SHA-1 in hex).
 */
package se.assembla.jce.provider.ms;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MSProvider extends Provider {

	public MSProvider() {
		super("assembla", "1.0", "Windows certificate stores (stand-in, folders of DER files)");
		putService(new Service(this, "KeyStore", "msks", MSKeyStore.class.getName(), null, null) {
			@Override
			public Object newInstance(Object param) {
				return new MSKeyStore();
			}
		});
		for (String store : new String[] { "MY", "ADDRESSBOOK", "CA", "ROOT" })
			putService(new Service(this, "CertStore", store, MSCertStore.class.getName(), null, null) {
				@Override
				public Object newInstance(Object param) throws NoSuchAlgorithmException {
					try {
						return new MSCertStore((CertStoreParameters) param, getAlgorithm());
					} catch (InvalidAlgorithmParameterException e) {
						throw new NoSuchAlgorithmException(e);
					}
				}
			});
	}

	private static File folder(String store) {
		return new File(System.getProperty("assembla.dir", System.getProperty("user.home") + File.separator + ".assembla"),
				store);
	}

	/** file name without ".cer" to certificate, sorted by name */
	private static TreeMap<String, Certificate> read(String store) {
		TreeMap<String, Certificate> certs = new TreeMap<String, Certificate>();
		File[] files = folder(store).listFiles();
		if (files == null)
			return certs;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (File f : files)
				if (f.getName().endsWith(".cer"))
					certs.put(f.getName().substring(0, f.getName().length() - 4),
							cf.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(f.toPath()))));
		} catch (Exception e) {
			throw new ProviderException("Cannot read certificate store " + store + ", " + e, e);
		}
		return certs;
	}

	static final class MSCertStore extends CertStoreSpi {

		private final String store;

		MSCertStore(CertStoreParameters params, String store) throws InvalidAlgorithmParameterException {
			super(params);
			this.store = store;
		}

		@Override
		public Collection<? extends Certificate> engineGetCertificates(CertSelector selector) {
			List<Certificate> found = new ArrayList<Certificate>();
			for (Certificate cert : read(store).values())
				if (selector == null || selector.match(cert))
					found.add(cert);
			return found;
		}

		@Override
		public Collection<? extends CRL> engineGetCRLs(CRLSelector selector) {
			return Collections.emptyList();
		}
	}

	static final class MSKeyStore extends KeyStoreSpi {

		private static final String STORE = "ADDRESSBOOK";

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		/** Every change is written at once. */
		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return null;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return read(STORE).get(alias);
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			File f = new File(folder(STORE), alias + ".cer");
			return f.exists() ? new Date(f.lastModified()) : null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("The address book holds certificates only");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("The address book holds certificates only");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			try {
				byte[] der = cert.getEncoded();
				if (alias == null) {
					StringBuilder hex = new StringBuilder();
					for (byte b : MessageDigest.getInstance("SHA-1").digest(der))
						hex.append(String.format("%02x", b & 0xFF));
					alias = hex.toString();
				}
				File dir = folder(STORE);
				dir.mkdirs();
				Files.write(new File(dir, alias + ".cer").toPath(), der);
			} catch (Exception e) {
				throw new KeyStoreException("Cannot store certificate, " + e, e);
			}
		}

		/** A null or unknown alias deletes nothing. */
		@Override
		public void engineDeleteEntry(String alias) {
			if (alias != null)
				new File(folder(STORE), alias + ".cer").delete();
		}

		/** a snapshot, so entries may be deleted while enumerating */
		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(new ArrayList<String>(read(STORE).keySet()));
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return read(STORE).containsKey(alias);
		}

		@Override
		public int engineSize() {
			return read(STORE).size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return false;
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return engineContainsAlias(alias);
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			for (Map.Entry<String, Certificate> e : read(STORE).entrySet())
				if (e.getValue().equals(cert))
					return e.getKey();
			return null;
		}
	}
}
