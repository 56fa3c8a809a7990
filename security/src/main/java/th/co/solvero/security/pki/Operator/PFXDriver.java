/*
 * Reads and writes PKCS#12 (PFX) data through the JCA KeyStore of type "PKCS12". The reading side
 * uses pfxLoader: load() fills it from a stream, and read() then turns its entries into
 * CertPackageRecord objects collected in contents. The writing side uses a separate pfxWriter:
 * write() builds a fresh store holding one key entry, and store() then serializes it. Because
 * these two stores are separate, loading never affects what is written. Each of load, read, write
 * and store catches any Exception and rethrows it as PFXAdapterException.
 */
package th.co.solvero.security.pki.Operator;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import th.co.solvero.security.pki.Certification.CertPackageRecord;
import th.co.solvero.security.pki.Operation.PFXAdapterException;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Utils;

/**
 * This is PKCS12 driver class based on SUN JCE Runtime
 * 
 */
public class PFXDriver implements PFXOperation {

	// List of all content elements
	private ArrayList contents = new ArrayList();

	// Reference to JCA/PKCS12 key store class
	private KeyStore pfxLoader, pfxWriter;

	public PFXDriver() {

	}

	/**
	 * @see th.co.solvero.security.pki.Operation.PFXOperation#getName()
	 */
	public String getName() {
		// The name is also used as the prefix of load's error message.
		return "General SUN JCE PFX Driver";
	}

	/**
	 * @see th.co.solvero.security.pki.Operation.PFXOperation#renew()
	 */
	public void renew() throws PFXAdapterException {
	}

	/**
	 * @see th.co.solvero.security.pki.Operation.PFXOperation#load(java.io.InputStream,
	 *      th.co.solvero.security.pki.PinCode)
	 */
	public void load(InputStream in, PinCode pin) throws PFXAdapterException {
		// Every call creates a new loader, so the previously loaded PFX is discarded. A null pin
		// causes an exception here, which is wrapped in PFXAdapterException.
		try {
			this.pfxLoader = KeyStore.getInstance("PKCS12");
			this.pfxLoader.load(in, pin.getPassword());
		} catch (Exception e) {
			throw new PFXAdapterException(this.getName() + " Error while load PFX to loader, "
							+ e.getMessage());
		}
	}

	/**
	 * @see th.co.solvero.security.pki.Operation.PFXOperation#read(th.co.solvero.security.pki.PinCode)
	 */
	public Iterator read(PinCode pin) throws PFXAdapterException {

		// contents is replaced rather than cleared, so repeated reads do not accumulate records.
		// Iterators returned by earlier reads keep the old list. If load was never called,
		// pfxLoader is null and the failure is wrapped in PFXAdapterException.
		this.contents = new ArrayList();

		try {

			// Scan all objects of key store
			// Make CPR of these entries

			Enumeration als = this.pfxLoader.aliases();
			while (als.hasMoreElements()) {

				String alias = (String) als.nextElement();

				// Get only certificate objects
				if (this.pfxLoader.isCertificateEntry(alias)) {
					// A trusted-certificate entry yields exactly one certificate record.
					Certificate cer = this.pfxLoader.getCertificate(alias);
					CertPackageRecord cprCer = new CertPackageRecord(
							CertPackageRecord.CertificateRec);
					cprCer.add(cer);
					this.contents.add(cprCer);
				}

				// Get only private key objects
				if (this.pfxLoader.isKeyEntry(alias)) {

					// A key entry yields its key record first and then one certificate record per
					// chain element, in chain order. For example, a key with a three-certificate
					// chain adds four records: the key, then the three certificates. The key is
					// recovered with the same pin that was used to load the store.
					CertPackageRecord cprKey = new CertPackageRecord(
							CertPackageRecord.PrivateKeyInfoRec);
					PrivateKey priv = (PrivateKey) this.pfxLoader.getKey(alias, pin
							.getPassword());
					cprKey.add(priv);
					this.contents.add(cprKey);

					Certificate[] cers = this.pfxLoader.getCertificateChain(alias);
					for (int c = 0; c < cers.length; c++) {
						CertPackageRecord cprCer = new CertPackageRecord(
								CertPackageRecord.CertificateRec);
						cprCer.add(cers[c]);
						this.contents.add(cprCer);
					}
				}
			}
			// The iterator runs over the list held in contents, so records appear in
			// alias-enumeration order.
			return this.contents.iterator();
		} catch (Exception e) {
			throw new PFXAdapterException(" Error while read all entries in key store, "
							+ e.getMessage());
		}
	}

	/**
	 * @see th.co.solvero.security.pki.Operation.PFXOperation#write(java.security.PrivateKey,
	 *      java.security.cert.X509Certificate[],
	 *      th.co.solvero.security.pki.PinCode)
	 */
	public void write(PrivateKey priv, X509Certificate[] certs, PinCode pin)
			throws PFXAdapterException {

		try {

			try {
				// load(null, null) initialises an empty PKCS12 store, so each write starts from
				// nothing. Only the latest key entry is kept for store().
				this.pfxWriter = KeyStore.getInstance("PKCS12");
				this.pfxWriter.load(null, null);
			} catch (Exception e) {
				// This PFXAdapterException is caught again by the outer catch and rewrapped using
				// toString(). The final message therefore contains this exception's class name and
				// text.
				throw new PFXAdapterException(" Error while build PFX writer, "
								+ e.getMessage());
			}

			// The alias is the friendly name of whichever certificate Utils.findLeaf returns from
			// certs.
			X509Certificate leaf = Utils
					.findLeaf(certs);

			String friendlyName = Utils.getFriendlyName(leaf);

			// Generate Key Entry
			if (pin == null) {
				// With no pin, the key entry is protected with an empty password.
				this.pfxWriter.setKeyEntry(friendlyName, priv, new char[0],
						certs);
			} else {
				this.pfxWriter.setKeyEntry(friendlyName, priv, pin
						.getPassword(), certs);
			}

		} catch (Exception e) {
			throw new PFXAdapterException(e.toString());
		}
	}

	/**
	 * @see th.co.solvero.security.pki.Operation.PFXOperation#store(th.co.solvero.security.pki.PinCode,
	 *      java.io.OutputStream)
	 */
	public void store(PinCode pin, OutputStream out)
			throws PFXAdapterException {
		try {
			// Requires a prior write(), otherwise pfxWriter is null and the failure is wrapped.
			// This pin protects the file and may differ from the key password given to write().
			this.pfxWriter.store(out, pin.getPassword());
		} catch (Exception e) {
			throw new PFXAdapterException(e.toString());
		}
	}

}
