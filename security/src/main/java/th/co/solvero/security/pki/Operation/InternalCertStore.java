package th.co.solvero.security.pki.Operation;

/**
 * CertStore operator interface for internal access only.
 * 
 * 
 */
public interface InternalCertStore extends CertStoreOperation {
	/**
	 * Get Store object provider name.
	 * 
	 * @return String provider name
	 */
	public String getProvider();
}
