/*
 * An abstract PKI secure-store operator that is backed by a java.security.KeyStore. It keeps the
 * wrapped store in the protected keyStore field so that subclasses can use it. Each public method
 * shown here passes its arguments unchanged to the same-named method of SecureStoreOperator and
 * returns that method's result. This class therefore adds no behaviour to those operations.
 * Subclasses that need store-specific logic override these methods and can use keyStore directly.
 */
package th.co.solvero.security.pki.Operator;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.List;

import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CertChain;
import th.co.solvero.security.pki.Certification.CertPackage;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.PFXProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreSoftException;
import th.co.solvero.security.pki.PinCode;

/**
 * The JCEStoreOperator
 * 
 * 
 * This is base operator in case of the Secure Store layer is JCA/JCE (Java
 * Security) class
 * 
 * Basically, they are based on JavaSecurity's class KeyStore
 * 
 */
public abstract class JCEStoreOperator extends SecureStoreOperator {

	// Wrapped KeyStore Class
	protected KeyStore keyStore = null;

	/**
	 * Leaves keyStore null. A subclass that uses this constructor has to assign the field itself,
	 * or any of its own code that reads keyStore will see null.
	 */
	protected JCEStoreOperator() {

	}

	/**
	 * Stores the given KeyStore reference as it is, with no null check. The caller and this
	 * operator share the same store object, so entries added through either are visible to both.
	 */
	public JCEStoreOperator(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Overridden only to pass the call up. Removing the certificate package is done entirely by
	 * SecureStoreOperator.
	 */
	public void deleteCertPackage(CertProfile cert) throws SecureStoreException {
		super.deleteCertPackage(cert);
	}

	public void deletePrivateKey(KeyPair keyPair) throws SecureStoreException {
		super.deletePrivateKey(keyPair);
	}

	/**
	 * This overload is declared to throw plain Exception, unlike the KeyPair version. Callers must
	 * therefore catch Exception rather than SecureStoreException.
	 */
	public void deletePrivateKey(PublicKey publ) throws Exception {
		super.deletePrivateKey(publ);
	}

	public CertChain getCertChain(CertProfile root, CertProfile leaf)
			throws SecureStoreException {
		return super.getCertChain(root, leaf);
	}

	public CertChain getCertChain(CertProfile cer) throws SecureStoreException {
		return super.getCertChain(cer);
	}

	/**
	 * Returns a raw List exactly as the superclass builds it. The element type is not fixed by
	 * this signature, so callers cast the elements themselves.
	 */
	public List getCertificates(String certGroup) throws SecureStoreException {
		return super.getCertificates(certGroup);
	}

	public CertPackage getCertPackageInstance(String fileExtension)
			throws CertPackageTypeNotSupportException, CertificateException,
			SecureStoreException {
		return super.getCertPackageInstance(fileExtension);
	}

	public CryptoOperator getCryptoOperator() {
		return super.getCryptoOperator();
	}

	public CSRGeneration getCSRGenerator() throws SecureStoreException {
		return super.getCSRGenerator();
	}

	/**
	 * The PinCode is forwarded untouched. Any check of the pin and the encryption of the key both
	 * happen in the superclass.
	 */
	public byte[] getEncryptedPrivateKey(CertProfile cert, PinCode pin)
			throws SecureStoreException {
		return super.getEncryptedPrivateKey(cert, pin);
	}

	public String getInfos() {
		return super.getInfos();
	}

	public CertProfile getIssuerCertificate(CertProfile userCert)
			throws CertProfileException, IOException, CertificateException,
			EntryNotFoundException {
		return super.getIssuerCertificate(userCert);
	}

	/**
	 * Two key lookups exist. This one may also throw SecureStoreException, while getPrivateKey
	 * below declares only SecureStoreFindingFailException.
	 */
	public PrivateKey getJCAPrivateKey(CertProfile cer)
			throws SecureStoreException, SecureStoreFindingFailException {
		return super.getJCAPrivateKey(cer);
	}

	public String getKeyIdentifier(Key key) {
		return super.getKeyIdentifier(key);
	}

	public String getName() {
		return super.getName();
	}

	public PFXProfile getPFX(CertProfile cer, PinCode pin) throws SecureStoreException {
		return super.getPFX(cer, pin);
	}

	public PFXOperation getPKCS12Device() throws SecureStoreException {
		return super.getPKCS12Device();
	}

	public PrivateKey getPrivateKey(CertProfile cer)
			throws SecureStoreFindingFailException {
		return super.getPrivateKey(cer);
	}

	/**
	 * Import failures surface as certificate-package exceptions rather than SecureStoreException,
	 * matching the superclass signature.
	 */
	public void importCertPackage(CertPackage certStuff)
			throws CertPackageException, CertPackageTypeNotSupportException {
		super.importCertPackage(certStuff);
	}

	public void importKeyPair(KeyPair keys) throws SecureStoreException,
			SecureStoreSoftException {
		super.importKeyPair(keys);
	}

	public void importPrivateKey(byte[] stream, String algo)
			throws SecureStoreException, SecureStoreSoftException {
		super.importPrivateKey(stream, algo);
	}

	/**
	 * Declared to throw Exception, so a caller that marks a certificate as trusted must handle any
	 * checked exception.
	 */
	public void trustCert(CertProfile cert) throws Exception {
		super.trustCert(cert);
	}

}
