/*
 * Exposes the certificate stores of the provider registered as "assembla" through the
 * CertStoreOperation interface. The constructor installs MSProvider and loads a keystore of type
 * "msks" from it. getCerts reads one or more named CertStores from the same provider, wraps each
 * certificate with its keystore alias as an InternalCertProfile, and keeps the result as the list
 * that the find methods search. Writes and deletes go to the keystore, not to the CertStores. The
 * keystore, the last list read and the last profile found are static, so every instance shares
 * them and each construction replaces the keystore.
 */
package th.co.solvero.security.pki.Operator.Assembla;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import se.assembla.jce.provider.ms.MSProvider;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertList;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileNotFoundInListException;
import th.co.solvero.security.pki.Certification.InternalCertProfile;
import th.co.solvero.security.pki.HouseKeeping.CertStoreParams;
import th.co.solvero.security.pki.Operation.CertStoreAccessFailException;
import th.co.solvero.security.pki.Operation.CertStoreConstructionFailException;
import th.co.solvero.security.pki.Operation.CertStoreOperation;
import th.co.solvero.security.pki.Operation.CertStoreStartFailException;
import th.co.solvero.security.pki.Operation.CertStoreStopFailException;
import th.co.solvero.security.pki.Operation.CertStoreUpdateFailException;
import th.co.solvero.security.pki.Operation.CertificateFindingFailException;

/*
 * Wrapper class around MS CertificateStore 
 */
public class AJCE_CertStore implements CertStoreOperation{
	/**
	 * Holds the result of the most recent find call.
	 */
	private static CertProfile certProfile;
	/**
	 * Filled by getCerts and searched by every find method, so getCerts must run before any find
	 * call; until then this is null.
	 */
	private static CertList certList;	
	/**
	 * Loaded once per construction; getAlias and all the write and delete methods use it.
	 */
	private static KeyStore keyStore;
	/**
	 * These four strings are passed to the provider as CertStore type names, and each one selects
	 * a store that getCerts reads.
	 */
	private String PERSONAL_CERT_GROUP = "MY";
	private String OTHER_PEOPLE_CERT_GROUP = "ADDRESSBOOK";
	private String SUB_CA_CERT_GROUP = "CA";
	private String ROOT_CERT_GROUP = "ROOT";
	
	public AJCE_CertStore() throws NoSuchProviderException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException{		
		// Position 2 makes the provider second in preference order; if a provider with the same
		// name is already installed, insertProviderAt leaves the list unchanged and returns -1.
		Security.insertProviderAt(new MSProvider(),2);
		// Create a MS keystore
		keyStore = KeyStore.getInstance("msks","assembla");
		// Open the keystore - always needed
        keyStore.load(null, null);
	}	
	/**
	 * Ignores its argument; the only setup is what the constructor does.
	 */
	public void setParameters( Properties params ){
	}
    /**
     * Get certificate store
     *
     * @return
     *     - CertList, a collection of CertList
     *
     * @exception
     *     - CertStoreAccessFailException, exception related to certificate datastore access failure
     */	
	public CertList getCerts() throws CertStoreAccessFailException{
		return getCerts("AllCertificates");
	}
    /**
     * Get certificate store
     *
     * @param certGroup
     *     		"RootCertificates" to retrieve all root certificates
     *     		"TrustedCertificates" to retrieve all trusted other peoples' certificates
     *     		"AllCertificates" to retrieve all available certificates
     *
     * @return
     *     - CertList, a collection of CertList
     *
     * @exception
     *     - CertStoreAccessFailException, exception related to certificate datastore access failure
     */	
	public CertList getCerts( String certGroup ) throws CertStoreAccessFailException{
		// The list is replaced before reading starts, so if a store fails partway, the find
		// methods see a partly filled list while the caller gets the exception.
		certList = new CertList();
		try{
			// The three checks are independent, so "AllCertificates" reads all four stores in this
			// order: other people, root, sub CA, personal. An unrecognised group reads none and
			// returns an empty list. A null group throws NullPointerException here, which the
			// catch below turns into CertStoreAccessFailException.
			if( certGroup.equals("TrustedCertificates") ||  certGroup.equals("AllCertificates") ){
				// Instantiate a certificate store - access other people certificates
				CertStore certStore = CertStore.getInstance(OTHER_PEOPLE_CERT_GROUP,new CollectionCertStoreParameters(),"assembla");
				// Fill the cert list
				addCertToCertList(certList,certStore,"TrustedCertificates");
			}
			
			if( certGroup.equals("RootCertificates") || certGroup.equals("AllCertificates") ){
				// Instantiate a certificate store - access root certificates
				CertStore certStore = CertStore.getInstance(ROOT_CERT_GROUP,new CollectionCertStoreParameters(),"assembla");
				// Fill the cert list
				addCertToCertList(certList,certStore,"RootCertificates");
				// Instantiate a certificate store - access sub ca certificates
				CertStore certStore1 = CertStore.getInstance(SUB_CA_CERT_GROUP,new CollectionCertStoreParameters(),"assembla");
				// Fill the cert list
				addCertToCertList(certList,certStore1,"RootCertificates");
			}
			
			if( certGroup.equals("AllCertificates") ){
				// Instantiate a certificate store - access my own certificates
				CertStore certStore = CertStore.getInstance(PERSONAL_CERT_GROUP,new CollectionCertStoreParameters(),"assembla");
				// Fill the cert list
				addCertToCertList(certList,certStore,PERSONAL_CERT_GROUP);
			}
		
		}catch(Exception e){
			// Any failure, including a certificate that is not X.509, surfaces as this one
			// exception type with the cause's text appended.
			throw new CertStoreAccessFailException("Can not read certificate store, "+e.toString());
		}
		
		return certList;
	}
	/*
	 * Get certificate alias 
	 */
	private String getAlias( X509Certificate cert ) throws KeyStoreException{
		// Returns null when no keystore entry matches the certificate, so a profile can carry a
		// null alias.
		return keyStore.getCertificateAlias(cert);
	} 
	/*
	 * Add certificate from a cert store to a cert list
	 */
	private void addCertToCertList(CertList cl,CertStore cs,String group) throws CertStoreException, CertificateException, KeyStoreException{
		// A null selector makes CertStore return every certificate it holds.
		Collection co = cs.getCertificates(null);
		System.out.println("Foud " + co.size() + " certificate(s) in " + group + " certificate store.");
		Iterator i = co.iterator();
		while (i.hasNext()) {
			// The cast expects only X.509 certificates; any other type throws ClassCastException,
			// which getCerts wraps.
			X509Certificate xcert = (X509Certificate)i.next();
			InternalCertProfile icp = new InternalCertProfile(xcert,getAlias(xcert));
			cl.setCert(icp);
		}
	}
	public CertProfile findCertByCN(String cn) throws CertificateFindingFailException,CertProfileNotFoundInListException{
		// Searches the list from the last getCerts call, not the live store, so a certificate
		// added with setCert is not found until getCerts runs again.
		certProfile = certList.getCertByCN(cn);		
		return certProfile;
	}
	public CertProfile findCertByEMail(String emailAddress) throws CertificateFindingFailException,CertProfileNotFoundInListException{
		certProfile = certList.getCertByEMail(emailAddress);		
		return certProfile;		
	}
	public CertProfile findCertBySubjectName(String subjectName) throws CertificateFindingFailException,CertProfileNotFoundInListException{
		certProfile = certList.getCertBySubjectName(subjectName);
		return certProfile;
	}
	public CertProfile findCertByIssuerAndSerialNumber(String issuerSubjectName,String sn) throws CertificateFindingFailException,CertProfileNotFoundInListException{
		// The lookup key is the two strings joined with no separator; for example, issuer
		// "CN=Root" and serial "1A" give "CN=Root1A".
		certProfile = certList.getCertByIssuerAndSerialNumber(issuerSubjectName+sn);		
		return certProfile;
	}
	public void setCerts( CertProfile[] cert ) throws CertStoreUpdateFailException{
		X509Certificate xcert = null;
		// An ASN1Exception from isCA prints a trace, skips that certificate and lets the loop go
		// on. A KeyStoreException stops the loop, and the certificates before it stay stored.
		for(int i=0;i<cert.length;i++){
			xcert = cert[i].getX509Cert();
			try{
				// only non-CA certificates are stored
				if( !cert[i].isCA() )	keyStore.setCertificateEntry(null,xcert);
			}catch(ASN1Exception e){
				e.printStackTrace();
			}catch(KeyStoreException e){
				throw new CertStoreUpdateFailException("Can not store certificate, "+e.toString());
			}
		}		
	}
	public void setCert(CertProfile cert) throws CertStoreUpdateFailException{
		X509Certificate xcert = cert.getX509Cert();
		try {
			// Unlike setCerts, this stores the certificate whether or not it is a CA.
			keyStore.setCertificateEntry(null,xcert);
		}catch(KeyStoreException e){
			throw new CertStoreUpdateFailException("Can not store certificate, "+e.toString());
		}		
	}
	public void removeCert(CertProfile cert) throws CertStoreUpdateFailException{
		X509Certificate xcert = cert.getX509Cert();
		String alias;
		try {
			// The entry is found by matching the certificate itself, so only an entry holding this
			// exact certificate is chosen.
			alias = keyStore.getCertificateAlias(xcert);
			keyStore.deleteEntry(alias);			
		}catch(KeyStoreException e){
			throw new CertStoreUpdateFailException("Can not remove certificate, "+e.toString());
		}
	}
	public void removeAllCerts() throws CertStoreUpdateFailException{
		String alias = null;
		try{	
			// Every alias the keystore lists is printed and then deleted, whatever kind of entry
			// it names.
			Enumeration e = keyStore.aliases();
			while (e.hasMoreElements()) {
				alias = (String)e.nextElement();
				System.out.println("show: " + alias);
				keyStore.deleteEntry(alias);			
			}
		}catch(KeyStoreException e){
			throw new CertStoreUpdateFailException("Can not remove certificate, "+e.toString());
		}
	}
	public CertProfile getCertByRefID(String refNo) throws CertificateFindingFailException{
		// Always returns null.
		return null;
	}
	public void setCertByRefID(String refNo,CertProfile cert) throws CertStoreUpdateFailException{
		
	}
	public CertStoreParams getParameters() {
		// Each call returns a new default parameter object; nothing from this instance goes into
		// it.
		CertStoreParams csp = new CertStoreParams(); 
		return csp;
	}
	public void start(CertStoreParams params) throws CertStoreStartFailException{
		
	}
	public boolean isStart() {
		// Reports started no matter what start or stop did, and both of those do nothing.
		return true;
	}
    public void stop() throws CertStoreStopFailException{
    	
    }		
    public int getOperatorNumber(){
    	return 1;
    }    
	/**
	 * Any constructor exception, from provider lookup to keystore load, is wrapped in
	 * CertStoreConstructionFailException with its text appended.
	 */
	public static CertStoreOperation getInstance() throws CertStoreConstructionFailException{
		try{
			CertStoreOperation cso = new AJCE_CertStore();
			return cso;
		}catch(Exception e){
			throw new CertStoreConstructionFailException("MicrosoftCertStore"," error while access to microsoft key store, "+ e.toString());
		}
	}
}
