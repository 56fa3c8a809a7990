/*
 * Base store operator that concrete store types extend: most lookups return null or an empty value
 * and the import and delete methods do nothing, so callers such as SecureOperator depend on a
 * subclass for private keys, issuer certificates and the crypto operator. The state it keeps is
 * the list of configured certificate stores and the currently selected store, which
 * setCertStoreList picks and setCertStore and getCertStoreProfile set and read.
 * getCertPackageInstance maps a file extension to a new package object, and getJCAPrivateKey
 * routes through getPrivateKey, so overriding getPrivateKey covers both.
 */
package th.co.solvero.security.pki.Operator;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.List;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CertChain;
import th.co.solvero.security.pki.Certification.CertPackage;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageType;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.PFXProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.CertStoreList;
import th.co.solvero.security.pki.HouseKeeping.CertStoreProfile;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreOperation;
import th.co.solvero.security.pki.Operation.SecureStoreSoftException;
import th.co.solvero.security.pki.PinCode;

/**
 * SecureStoreOperator models the cryptographic storage of the application.
 * This base implementation provides empty defaults that specific store
 * types override.
 */
public class SecureStoreOperator extends AlgorithmOperator implements SecureStoreOperation {

	/**
	 * Starts as an empty list, so reading it before setCertStoreList gives no stores rather than
	 * null.
	 */
	protected CertStoreList certStoreList = new CertStoreList();
	/**
	 * Current store; null until set, and set back to null by setCertStoreList when no listed store
	 * is enabled.
	 */
	protected CertStoreProfile csp;
	
	/**
	 * Protected no-arg form for subclasses; it passes no support table to AlgorithmOperator.
	 */
	protected SecureStoreOperator() {
	}
	
	public SecureStoreOperator( AlgorithmSupportTable cap) {
		super(cap);
	}
			
	@Override
	public CertChain getCertChain(CertProfile root, CertProfile peer) throws SecureStoreException 
	{
		return null;
	}

	@Override
	public CertChain getCertChain(CertProfile peer) throws SecureStoreException
	{
		return null;
	}

	public List getCertificates(String certGroup) throws SecureStoreException {		
		return null;
	}
	
	public CryptoOperator getCryptoOperator() {	
		return null;
	}

	@Override
	public PrivateKey getJCAPrivateKey(CertProfile cer) throws SecureStoreException, SecureStoreFindingFailException 
	{		
		// Delegates, so a subclass that overrides getPrivateKey changes both methods.
		return getPrivateKey(cer);		
	}

	@Override
	public PrivateKey getPrivateKey(CertProfile cer) throws SecureStoreFindingFailException 
	{
		return null;
	}

	@Override
	public PFXOperation getPKCS12Device() throws SecureStoreException {		return null;	}

	@Override
	public String getName() {		return null;}

	@Override
	public CertStoreProfile getCertStoreProfile()
	{
		return this.csp;
	}

	@Override
	public void setCertStore(CertStoreProfile csp) 
	{
		this.csp = csp;
	}

	@Override
	public String getInfos() {
		
		return "";
	}

	@Override
	public PFXProfile getPFX(CertProfile cer, PinCode pin) throws SecureStoreException 
	{
		return null;
	}

	/**
	 * Get the specific Certificate Package (exist or not exist) instance according to input file extension.
	 * example if .cer input, so return CertProfile Class.
	 * Each input will be able to be associate with a class instance here. 
	 */
	public CertPackage getCertPackageInstance(String fileExtension) throws CertPackageTypeNotSupportException, CertificateException, SecureStoreException
	 {		
		// A CERTIFICATE type gives a new CertProfile, P7 a new CertChain, and P12 a PFXProfile
		// bound to getPKCS12Device(), which is null in this base class; a type matching none of
		// the three returns null.
		CertPackageType packageType = CertPackageType.getInstance(fileExtension);
		
		if(packageType.is(CertPackageType.CERTIFICATE)) 
		{
			return new CertProfile();
		}		
		if(packageType.is(CertPackageType.P7)) 
		{
			return new CertChain();
		}		
		if(packageType.is(CertPackageType.P12))
		{			
			return new PFXProfile(getPKCS12Device());	
		}

		return null;
	}
	
	public CertProfile getIssuerCertificate(CertProfile userCert) throws CertProfileException, IOException, 
																	CertificateException, EntryNotFoundException 
	{
		return null;
	}
	
	public void importCertPackage(CertPackage certStuff) throws CertPackageException, CertPackageTypeNotSupportException 
	{	
	}
	
	public void importPrivateKey(byte[] stream, String algo) throws SecureStoreException, SecureStoreSoftException 
	{
	}
	
	public void importKeyPair(KeyPair keys) 
			throws SecureStoreException, SecureStoreSoftException 
	{		
	}
	
	public void deleteCertPackage(CertProfile cert) throws SecureStoreException 
	{
						
	}
	
	public void deletePrivateKey(PublicKey publ) throws Exception 
	{
								
	}

	public void deletePrivateKey(KeyPair keyPair) throws SecureStoreException 
	{
					
	}

	public byte[] getEncryptedPrivateKey(CertProfile cert, PinCode pin) throws SecureStoreException 
	{
		return null;
	}

	public CSRGeneration getCSRGenerator() throws SecureStoreException 
	{		
		return null;
	}
	
	/**
	 * Keeps the given list as passed and picks the first enabled store in list order; with stores
	 * [disabled, A enabled, B enabled], A becomes current.
	 */
	public void setCertStoreList(CertStoreList csl) 
	{		
		this.certStoreList = csl;
		// Clearing first means a previously selected store does not stay current when the new list
		// has no enabled store.
		this.setCertStore(null);
		//select the first enabled cert store
		for(int i=0; i < csl.size(); i++) 
		{
			CertStoreProfile csp = (CertStoreProfile) csl.get(i);
			if(csp.isEnabled()) 
			{
				this.setCertStore(csp);
				break;
			}
		}
	}	
	
	public void trustCert(CertProfile cert) throws Exception 
	{
		
			
	}
	
	public String getKeyIdentifier(Key key) 
	{
		return null;
	}
	
	/**
	 * Returns a new empty list on each call, with no link to certStoreList.
	 */
	public CertStoreList getSupportedCertStore()
	{		
		CertStoreList csl = new CertStoreList();
				
		return csl;		
	}
}
