/*
 * Keeps one PKCS#12 PFX in memory and lets callers build, read and serialize it. renew replaces it
 * with an empty PFX, and load replaces it with one decoded from a stream whose MAC is checked
 * against the PIN. read walks every safe, decrypting encrypted ones with the JDK, and returns
 * private-key records ahead of certificate records. write appends one encrypted safe holding the
 * key and certificates and then recomputes the MAC, and store encodes the current PFX. The pfx
 * field is shared by every method, so read, write and store act on whatever the last renew, load
 * or write left there.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.crypto.PBEAlgorithm;
import org.mozilla.jss.pkcs12.AuthenticatedSafes;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.EncryptedContentInfo;
import org.mozilla.jss.pkcs7.EncryptedData;
import org.mozilla.jss.pkix.primitive.EncryptedPrivateKeyInfo;
import org.mozilla.jss.pkix.primitive.PrivateKeyInfo;
import org.mozilla.jss.util.Password;

import th.co.solvero.security.pki.Certification.CertPackageRecord;
import th.co.solvero.security.pki.Operation.PFXAdapterException;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Utils;

/**
 * Implement PFX operation using Mozilla JSS API
 * 
 * 
 */
public class JSSPFXDriver implements PFXOperation {

	/**
	 * Starts as an empty PFX from the constructor's renew, so write and store work without a prior
	 * load.
	 */
	private PFX pfx;
	private SecureRandom rand;
	/**
	 * A single decoding template is reused by every load call.
	 */
	private PFX.Template reader = new PFX.Template();
	/**
	 * The same iteration count is used for the encrypted safe's key and for the MAC key.
	 */
	private static final int PBE_ITERATIONS = 2048;
	/**
	 * decrypt compares a key info's algorithm identifier with this to decide where the cipher name
	 * comes from.
	 */
	private static final OBJECT_IDENTIFIER PBES2 = new OBJECT_IDENTIFIER("1.2.840.113549.1.5.13");

	public JSSPFXDriver() throws PFXAdapterException {
		try {
			// Any failure here, such as the SUN provider or algorithm being unavailable, is
			// wrapped in PFXAdapterException.
			rand = SecureRandom.getInstance("SHA1PRNG", "SUN");
			renew();
		} catch (Exception e) {
			throw new PFXAdapterException("\r\n" + e.toString());
		}
	}

	@Override
	public String getName() {
		return "Mozilla PFX Device Manager";
	}

	@Override
	public void renew() throws PFXAdapterException {
		AuthenticatedSafes as = new AuthenticatedSafes();
		pfx = new PFX(as);
	}

	@Override
	public void load(InputStream is, PinCode pc) throws PFXAdapterException {
		BufferedInputStream bis = new BufferedInputStream(is);
		Password password = new Password(pc.getPassword());
		try {
			pfx = (PFX) reader.decode(bis);
			StringBuffer sb = new StringBuffer();
			// On failure verifyAuthSafes writes its reason into sb, which is appended to the
			// exception message.
			if (!pfx.verifyAuthSafes(password, sb)) {
				throw new PFXAdapterException(
						"JSSPFXAdapter, error while verify pin, "
								+ sb.toString());
			}
		} catch (IOException e) {
			throw new PFXAdapterException(
					"JSSPFXAdapter error while load byte stream, "
							+ e.getMessage());
		} catch (InvalidBERException e) {
			throw new PFXAdapterException(
					"JSSPFXAdapter error while decode byte stream, "
							+ e.getMessage());
		} catch (org.mozilla.jss.NotInitializedException e) {
			throw new PFXAdapterException(
					"JSSPFXAdapter error while verify pin, " + e.getMessage());
		}
	}

	public Iterator read(PinCode pin) throws PFXAdapterException {
		ArrayList keys = new ArrayList();
		ArrayList certs = new ArrayList();
		ArrayList contents = new ArrayList();
		Password password;

		// A null pin still yields a Password object, so the decryption calls below always receive
		// one.
		if (pin == null) {
			password = new Password(new char[1]);
		} else {
			password = new Password(pin.getPassword());
		}
		try {
			AuthenticatedSafes sContents = pfx.getAuthSafes();
			CertificateFactory cf = CertificateFactory.getInstance("X509");

			SEQUENCE sequence = sContents.getSequence();

			for (int i = 0; i < sequence.size(); i++) {
				// Encrypted safes are unwrapped from their EncryptedData to reach the algorithm
				// and ciphertext, while plain safes get null here.
				EncryptedContentInfo eci = !sContents.safeContentsIsEncrypted(i) ? null : ((EncryptedData) ((ContentInfo)
						sequence.elementAt(i)).getInterpretedContent()).getEncryptedContentInfo();
				// Plain safes are read through JSS. Encrypted ones are rewrapped as key info with
				// the same algorithm and ciphertext so decrypt can handle them, and the plaintext
				// is decoded as a SEQUENCE OF SafeBag.
				SEQUENCE enties = eci == null ? sContents.getSafeContentsAt(password, i) : (SEQUENCE) ASN1Util.decode(
						new SEQUENCE.OF_Template(SafeBag.getTemplate()), decrypt(new EncryptedPrivateKeyInfo(
								eci.getContentEncryptionAlgorithm(), eci.getEncryptedContent()), password));
				for (int j = 0; j < enties.size(); j++) {
					SafeBag safeBag = (SafeBag) enties.elementAt(j);
					ASN1Value bagContent = safeBag.getInterpretedBagContent();

					if (bagContent instanceof CertBag) {

						CertPackageRecord cprCer = new CertPackageRecord(
								CertPackageRecord.CertificateRec);

						CertBag cb = (CertBag) bagContent;

						// Certificate bags of other types produce no record.
						if (cb.getCertType().equals(CertBag.X509_CERT_TYPE)) {
							ByteArrayInputStream bi = new ByteArrayInputStream(
									((OCTET_STRING) cb.getInterpretedCert())
											.toByteArray());
							X509Certificate x509 = (X509Certificate) cf
									.generateCertificate(bi);
							cprCer.add(x509);
							bi.close();
							certs.add(cprCer);
						}

					} else {
						CertPackageRecord cprKey = new CertPackageRecord(
								CertPackageRecord.PrivateKeyInfoRec);

						// Bags holding neither a certificate nor either kind of key info produce
						// no record.
						if (bagContent instanceof PrivateKeyInfo) {

							cprKey.add((PrivateKeyInfo) bagContent);
							keys.add(cprKey);

						} else if (bagContent instanceof EncryptedPrivateKeyInfo) {

							// Encrypted keys are decrypted and kept as PrivateKeyInfo too: a key
							// rebuilt through the JSS key factory has no encoding to import.
							cprKey.add(ASN1Util.decode(PrivateKeyInfo.getTemplate(),
									decrypt((EncryptedPrivateKeyInfo) bagContent, password)));
							keys.add(cprKey);

						}
					}
				}
			}

			// Keys are listed first, then certificates: one key and two certificate bags give key,
			// certificate, certificate.
			for (int k = 0; k < keys.size(); k++) {
				contents.add(keys.get(k));
			}

			for (int k = 0; k < certs.size(); k++) {
				contents.add(certs.get(k));
			}

		} catch (Exception e) {
			// Any failure, including a wrong PIN surfacing during decryption, ends the whole read,
			// and no partial results are returned.
			throw new PFXAdapterException("\r\n " + e.toString());
		}

		return contents.iterator();

	}

	/**
	 * Keys and encrypted safes (given as key info) are decrypted with the JDK: JSS cannot do PKCS#5
	 * PBES2 (as current PKCS#12 writers use) and gets the older PKCS#12 PBE safes wrong. PBES2 names
	 * its cipher in its parameters.
	 */
	private byte[] decrypt(EncryptedPrivateKeyInfo epki, Password password) throws Exception {
		// The JDK class parses the DER re-encoding of the JSS structure to expose its parameters
		// and ciphertext.
		javax.crypto.EncryptedPrivateKeyInfo info = new javax.crypto.EncryptedPrivateKeyInfo(ASN1Util.encode(epki));
		// For algorithms other than PBES2 the JDK algorithm name derived from the identifier is
		// used.
		Cipher cipher = Cipher.getInstance(epki.getEncryptionAlgorithm().getOID().equals(PBES2)
				? info.getAlgParameters().toString() : info.getAlgName(), "SunJCE");
		// The PIN characters become the PBE key, while salt and iteration count come from the
		// parsed parameters.
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBE", "SunJCE")
				.generateSecret(new PBEKeySpec(password.getChars())), info.getAlgParameters());
		return cipher.doFinal(info.getEncryptedData());
	}

	public void write(PrivateKey priv, X509Certificate[] xcs, PinCode pin)
			throws PFXAdapterException {
		Password wPassword;

		wPassword = new Password(pin.getPassword());

		PrivateKeyInfo pki;

		// A JSS PrivateKeyInfo is used as is, without re-decoding.
		if (priv instanceof PrivateKeyInfo) {
			pki = (PrivateKeyInfo) priv;
		} else {
			// getEncoded is already the PKCS#8 PrivateKeyInfo, algorithm (and EC curve) included.
			try {
				pki = (PrivateKeyInfo) ASN1Util.decode(PrivateKeyInfo.getTemplate(), priv.getEncoded());
			} catch (InvalidBERException e) {
				throw new PFXAdapterException("JSSPFXAdapter", e.toString());
			}
		}
		try {
			int ct;

			SafeBag keyBag;
			SEQUENCE entry = new SEQUENCE();
			// The leaf certificate supplies both the key bag's local key ID and its friendly name.
			X509Certificate leaf = Utils.findLeaf(xcs);

			if (leaf == null) {
				throw new PFXAdapterException(
						"Can not determine the user certificate from list ");
			}

			byte[] localID;

			localID = SafeBag.getLocalKeyIDFromCert(leaf.getEncoded());

			if (pin == null) {
				keyBag = new SafeBag(SafeBag.KEY_BAG, pki, null);
			} else {
				keyBag = SafeBag.createEncryptedPrivateKeyBag(pki, Utils
						.getFriendlyName(leaf), localID, new Password(pin
						.getPassword()));
			}

			entry.addElement(keyBag);

			// Each certificate's local key ID comes from its own encoding, so only the leaf's bag
			// carries the same ID as the key bag.
			for (ct = 0; ct < xcs.length; ct++) {

				localID = SafeBag.getLocalKeyIDFromCert(xcs[ct].getEncoded());

				OCTET_STRING os = new OCTET_STRING(xcs[ct].getEncoded());
				entry.addElement(SafeBag.createCertBag(ASN1Util.encode(os), Utils
						.getFriendlyName(xcs[ct]), localID));
			}

			// The salt length follows the triple-DES PBE algorithm, and the MAC salt below reuses
			// that length.
			byte[] salt = new byte[PBEAlgorithm.PBE_SHA1_DES3_CBC
					.getSaltLength()];
			rand.nextBytes(salt);

			AuthenticatedSafes sContents = pfx.getAuthSafes();

			// The safe is appended to the existing authenticated safes, so each write call adds
			// another safe.
			sContents.addEncryptedSafeContents(PBEAlgorithm.PBE_SHA1_DES3_CBC,
					wPassword, salt, PBE_ITERATIONS, entry);

			byte[] macSalt = new byte[salt.length];
			rand.nextBytes(macSalt);

			// The MAC is computed only after the new safe is added so that it covers it.
			pfx.computeMacData(wPassword, macSalt, PBE_ITERATIONS);

		} catch (Exception e) {
			throw new PFXAdapterException("JSSPFXAdapter", e.toString());
		}

	}

	public void store(PinCode pin, java.io.OutputStream os)
			throws PFXAdapterException {
		try {
			// The pin is not used here, because encryption and the MAC were already applied in
			// write.
			pfx.encode(os);
		} catch (Exception e) {
			throw new PFXAdapterException(e.toString());
		}
	}
}
