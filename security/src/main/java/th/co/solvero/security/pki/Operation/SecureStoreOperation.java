package th.co.solvero.security.pki.Operation;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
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
import th.co.solvero.security.pki.HouseKeeping.CertStoreList;
import th.co.solvero.security.pki.HouseKeeping.CertStoreProfile;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.PinCode;

/**
 * Every method that reads the store throws SecureStoreException. The group constants below are the
 * values getCertificates expects.
 */
public interface SecureStoreOperation extends AlgorithmOperation {

	/**
	 * Interface fields are implicitly static. These strings name the store's certificate groups.
	 */
	public final String CA_CERT_GROUP = "CA Certificate";

	/**
	 * USER or Server certificate, both case
	 */
	public final String USER_CERT_GROUP = "USER Certificate";

	public final String TRUSTED_CERT_GROUP = "TRUSTED Certificate";

	public String getName();

	public CSRGeneration getCSRGenerator() throws SecureStoreException;

	/**
	 * Import a wrapped private key
	 * 
	 * @param privateKeyBytes
	 * @param alias
	 * @throws SecureStoreException
	 * @throws SecureStoreSoftException
	 */
	public void importPrivateKey(byte[] privateKeyBytes, String alias) throws SecureStoreException, SecureStoreSoftException;

	/**
	 * Store a key pair for future use
	 * 
	 * @param keyPair
	 * @throws SecureStoreException
	 * @throws SecureStoreSoftException
	 */
	public void importKeyPair(KeyPair keyPair) throws SecureStoreException, SecureStoreSoftException;

	public void importCertPackage(CertPackage pkg) throws CertPackageException, CertPackageTypeNotSupportException;

	/**
	 * Declares plain Exception, so callers must catch broadly or rethrow.
	 */
	public void trustCert(CertProfile cert) throws Exception;

	/**
	 * List all cert in a group database.
	 * 
	 * @param group
	 * @return a list of CertProfile
	 */
	public List getCertificates(String group) throws SecureStoreException;

	/**
	 * Walks the issuer links the store already holds. Use the two-argument overload when a link is
	 * missing.
	 */
	public CertChain getCertChain(CertProfile cert) throws SecureStoreException;

	/**
	 * Builds the chain using the given issuer, for trees where the link to
	 * the issuer is lost somewhere.
	 * 
	 * @param cert
	 * @param issuer
	 * @return
	 * @throws SecureStoreException
	 */
	public CertChain getCertChain(CertProfile cert, CertProfile issuer) throws SecureStoreException;

	/**
	 * Create and return PFX.
	 * 
	 * @param cert
	 * @param pin
	 * @return
	 * @throws SecureStoreException
	 */
	public PFXProfile getPFX(CertProfile cert, PinCode pin) throws SecureStoreException;

	/**
	 * Dig private key out from DB and provide with encrypted format and un protect
	 * private key
	 * 
	 * @param cert
	 * @param pin
	 * @return
	 * @throws SecureStoreException
	 */
	public byte[] getEncryptedPrivateKey(CertProfile cert, PinCode pin) throws SecureStoreException;

	/**
	 * Delete certificate and private key
	 * 
	 * @param cert
	 * @throws SecureStoreException
	 */
	public void deleteCertPackage(CertProfile cert) throws SecureStoreException;

	/**
	 * Delete private key
	 * 
	 * @param pair
	 * @throws SecureStoreException
	 */
	public void deletePrivateKey(KeyPair pair) throws SecureStoreException;

	/**
	 * Generate Instance of issuer/subject certificate pack, suiting the type of PKI
	 * 
	 * @param pkiType
	 * @return Instance suiting the type of PKI
	 * @throws CertPackageTypeNotSupportException
	 */
	public CertPackage getCertPackageInstance(String pkiType) throws CertPackageTypeNotSupportException, CertificateException, SecureStoreException;

	/**
	 * Get the issuer certificate regarding to subject certificate.
	 * 
	 * @param cert
	 * @return
	 * @throws CertProfileException
	 * @throws IOException
	 * @throws CertificateException
	 * @throws EntryNotFoundException
	 */
	public CertProfile getIssuerCertificate(CertProfile cert) throws CertProfileException, IOException, CertificateException, EntryNotFoundException;

	/**
	 * The active store profile. It is paired with setCertStore.
	 */
	public CertStoreProfile getCertStoreProfile();

	public void setCertStore(CertStoreProfile store);

	/**
	 * Stores the store can offer. It is paired with setCertStoreList.
	 */
	public CertStoreList getSupportedCertStore();

	public void setCertStoreList(CertStoreList storelist);

	public CryptoOperator getCryptoOperator();

	public PFXOperation getPKCS12Device() throws SecureStoreException;

	/**
	 * Generate key identifier from a public key
	 * 
	 * @param key
	 */
	public String getKeyIdentifier(Key key);

	/**
	 * Declares only SecureStoreFindingFailException, unlike getJCAPrivateKey, which also throws
	 * SecureStoreException.
	 */
	public PrivateKey getPrivateKey(CertProfile cert) throws SecureStoreFindingFailException;

	public PrivateKey getJCAPrivateKey(CertProfile cert) throws SecureStoreException, SecureStoreFindingFailException;

	/**
	 * Free-form description of the store, separate from getName.
	 */
	public String getInfos();
}
