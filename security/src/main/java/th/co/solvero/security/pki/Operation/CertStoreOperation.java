package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.Certification.CertList;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileNotFoundInListException;
import th.co.solvero.security.pki.HouseKeeping.CertStoreParams;

/**
 * <p>Certificate store operator interface for service with certificate store.
 * </p><p>
 * it use constants to indicate certificate store type
 * </p>
 * 
 * 
 */
public interface CertStoreOperation {
	/**
	 * The entries in CERTSTORE_NAMES follow the operator numbers below, so
	 * CERTSTORE_NAMES[MS_CERT_STORE_OPERATOR] gives MS_CERT_STORE_NAME. The array and the numbers
	 * must change together.
	 */
	static String JSS_CERT_STORE_NAME ="MozillaCertStore";
	static String MS_CERT_STORE_NAME ="MicrosoftCertStore";
	static String DB_CERT_STORE_NAME ="DatabaseCertStore";
	/**
	 * The array is reachable through the interface, and its elements can be reassigned by any
	 * caller.
	 */
	static String[] CERTSTORE_NAMES={JSS_CERT_STORE_NAME,MS_CERT_STORE_NAME,DB_CERT_STORE_NAME};	

	static int JSS_CERT_STORE_OPERATOR=0;
	static int MS_CERT_STORE_OPERATOR=1;
	static int DB_CERT_STORE_OPERATOR=2;

	/**
	 * These group names are the values meant for getCerts(String group).
	 */
	static String ALL_CERTIFICATE_GROUP ="AllCertificates";
	static String ROOT_CERTIFICATE_GROUP ="RootCertificates";
	static String TRUSTED_CERTIFICATE_GROUP ="TrustedCertificates";
	static String PROVIDER_CERTIFICATE_GROUP ="ProviderCertificates";
	
	
	/**
	 * Get all certificates from the store.
	 * 
	 * @return Object CertList
	 * @throws CertStoreAccessFailException
	 */
	public CertList getCerts() throws CertStoreAccessFailException;
	
	/**
	 * Get all certificates from the store.
	 *  
	 * @param group Type of certificate group.
	 * @return Object CertList
	 * @throws CertStoreAccessFailException
	 */
	public CertList getCerts(String group) throws CertStoreAccessFailException; 
	
	/**
	 * Find certificates by Common Name (CN)
	 * 
	 * @param certificate Common Name
	 * @return CertProfile of the certificate
	 * @throws CertificateFindingFailException
	 */
	public CertProfile findCertByCN(String certificate)throws CertificateFindingFailException,CertProfileNotFoundInListException;
	
	/**
	 * Find certificates by E-Mail
	 * 
	 * @param certificate E-Mail
	 * @return CertProfile of the certificate
	 * @throws CertificateFindingFailException
	 */
	public CertProfile findCertByEMail(String certificate)throws CertificateFindingFailException,CertProfileNotFoundInListException;
	
	/**
	 * Find certificates by Subject Name
	 * 
	 * @param certificate Subject Name
	 * @return CertProfile of the certificate
	 * @throws CertificateFindingFailException
	 */
	public CertProfile findCertBySubjectName(String certificate)throws CertificateFindingFailException,CertProfileNotFoundInListException;

	/**
	 * Find certificates by Issuer & Serial Number
	 * 
	 * @param issuer 			Name of Authority
	 * @param serialNumber  HEX code of Authority
	 * @return CertProfile of the certificate
	 * @throws CertificateFindingFailException
	 */
	public CertProfile findCertByIssuerAndSerialNumber(String issuer,String serialNumber)throws CertificateFindingFailException,CertProfileNotFoundInListException;
		
	/**
	 * Set (Save) list of certificates to the store
	 * 
	 * @param list list of certificate
	 * @throws CertStoreUpdateFailException
	 */
	public void setCerts(CertProfile[] list) throws CertStoreUpdateFailException;

	/**
	 * Set (Save) a certicate to the store
	 * 
	 * @param certificate CertProfile of certificate
	 * @throws CertStoreUpdateFailException
	 */
	public void setCert(CertProfile certificate) throws CertStoreUpdateFailException;
	
	/**
	 * Remove a certicate to the store
	 * 
	 * @param certificate CertProfile of certificate
	 * @throws CertStoreUpdateFailException
	 */
	public void removeCert(CertProfile certificate)throws CertStoreUpdateFailException;
	
	/**
	 * Remove all certicate to the store
	 * 
	 * @throws CertStoreUpdateFailException
	 */
	public void removeAllCerts()throws CertStoreUpdateFailException;	

	/**
	 * Get value of the key (index).
	 * 
	 * @param key
	 * @return
	 * @throws CertificateFindingFailException
	 */
	public CertProfile getCertByRefID(String key) throws CertificateFindingFailException;

	/**
	 * Set Absolutely value to the key (not check that already existence)
	 * 
	 * @param key
	 * @param certificate
	 * @throws CertStoreUpdateFailException
	 */
	public void setCertByRefID(String key, CertProfile certificate)
		throws CertStoreUpdateFailException;

	/**
	 * Returns the parameters used to configure the store, which start receives.
	 */
	public CertStoreParams getParameters();

	/**
	 * Stores are started with parameters and then queried; isStart reports whether the store is
	 * started.
	 */
	public void start(CertStoreParams param) throws CertStoreStartFailException;

	public void stop() throws CertStoreStopFailException;

	public boolean isStart();

	/**
	 * Returns one of the *_CERT_STORE_OPERATOR numbers, and that number is also an index into
	 * CERTSTORE_NAMES.
	 */
	public int getOperatorNumber();
}
