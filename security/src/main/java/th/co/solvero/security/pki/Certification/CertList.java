/*
 * Indexes certificate profiles under several lookup keys at once. The HashMap maps strings of the
 * form keyword name + SEPPARATOR + value to profiles, while the parallel lists idx and certs hold
 * one entry per distinct issuer-and-serial pair, in insertion order. setCert registers a profile
 * under issuer plus serial, common name, optional email, subject name and an optional reference
 * value; each getCertBy method rebuilds the same key and looks it up.
 */
package th.co.solvero.security.pki.Certification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import th.co.solvero.security.pki.ASN1Exception;

/**
 * This class is not synchronized.
 */
public class CertList extends HashMap{
	
	/**
	 * Keyword used in the key whenever no refName is given.
	 */
	public static KeyWord REF_KEY_NAME    = new KeyWord("CertMappingRefNo");
	public static KeyWord IDX_ISSUER_AND_SN = new KeyWord("IssuerAndSerialNumber");
	public static KeyWord IDX_CN  = new KeyWord("CommandName");
	public static KeyWord IDX_EMAIL  = new KeyWord("emailAddress");
	public static KeyWord IDX_SUBJECT_NAME  = new KeyWord("SubjectName");
	
	private List idx   = new ArrayList();
	private List certs = new ArrayList();
	
	/**
	 * Joins the keyword name and the value in every map key.
	 */
	public static String SEPPARATOR = "#E21EUW#";
	
	/**
	 * @param initialCapacity
	 */
	public CertList(int initialCapacity) {
		super(initialCapacity);
	}

	public CertList() {
		super();
	}
	
	/**
	 * @param refNo
	 * @param cert
	 * @throws CertProfileException
	 */
	public void setCertMapping(String refNo, InternalCertProfile cert) 
	throws CertProfileException
	{
		this.setCertEntry(cert, null, refNo);	
	}		
	
	/**
	 * @param refName
	 * @param refNo
	 * @param cert
	 * @throws CertProfileException
	 */
	public void setCertMapping(KeyWord refName , String refNo, InternalCertProfile cert) 
	throws CertProfileException
	{
		this.setCertEntry(cert, refName, refNo);	
	}
	
	/**
	 * @param cert
	 * @throws CertProfileException
	 */
	public void setCert(InternalCertProfile cert) 
	throws CertProfileException
	{
		this.setCert(cert, null);	
	}
	
	/**
	 * @param cert
	 * @param refValue
	 * @throws CertProfileException
	 */
	public void setCert(InternalCertProfile cert, String refValue) 
	throws CertProfileException
	{
		try {
			String issuerSubjectName = cert.getX509Cert().getIssuerX500Principal().getName();
			String sn = cert.getSerialNumber().toString();
			// The issuer name is followed directly by the serial's string form, with no separator;
			// getCertByIssuerAndSerialNumber needs that same concatenation.
			this.setCertEntry(cert, IDX_ISSUER_AND_SN, issuerSubjectName+sn);			
			
			String cn = cert.getSubjectDN().getCommonName();
			this.setCertEntry(cert, IDX_CN, cn);		
			
			String email = cert.getSubjectDN().getEMailAddress();
			// No email entry is made when the subject has no email address.
			if(email!=null) this.setCertEntry(cert, IDX_EMAIL, email);
				
		} catch (ASN1Exception e) {
			throw new CertProfileException(e.getMessage());
		}
		
		// Added after the CN and email entries, so if those steps throw, no subject-name entry is
		// made.
		String subj = cert.getX509Cert().getSubjectX500Principal().getName();
		this.setCertEntry(cert, IDX_SUBJECT_NAME, subj);
		
		if(refValue!=null) this.setCertEntry(cert, null, refValue);			
	}
	
	/**
	 * @param cp
	 * @return
	 */
	public InternalCertProfile getCert(CertProfile cp) 
	{
		// Looks up the issuer-plus-serial string in idx and returns the profile at the same
		// position in certs, or null if absent.
		String sn = cp.getX509Cert().getIssuerX500Principal().getName()+cp.getSerialNumber().toString();
		int pnt = this.idx.indexOf(sn);
		if(pnt>-1){
			return (InternalCertProfile)certs.get(pnt);
		}else return null;
	}	
	
	/**
	 * @return
	 */
	public List getList(){return this.certs;}
	
	public void removeAll(){
		this.idx.clear();
		this.certs.clear();
		// All three structures are cleared together so the lists and the map stay consistent.
		this.clear();
	}
	
	/**
	 * @return
	 */
	public Iterator getIterator()
	{
		return this.certs.iterator();
	}		
	
	/**
	 * @param cert
	 * @param refName
	 * @param refValue
	 */
	private void setCertEntry(CertProfile cert, KeyWord refName , String refValue)
	{
		// A profile stored under an existing key replaces the map entry, but the lists only gain a
		// profile whose issuer plus serial is new. Calling setCert twice for the same certificate
		// leaves getLength at 1.
		this.put(getRefNo(refName, refValue), cert);
		
		String sn = cert.getX509Cert().getIssuerX500Principal().getName()+cert.getSerialNumber().toString();

		if(this.idx.indexOf(sn)<0)
		{
			this.idx.add(sn);
			this.certs.add(cert);
		}
	}
	
	/**
	 * @param refName
	 * @param refValue
	 * @return
	 */
	private String getRefNo(KeyWord refName, String refValue){
		// Example: a null refName with value "42" gives "CertMappingRefNo#E21EUW#42".
		if(refName==null) return CertList.REF_KEY_NAME.getName()+CertList.SEPPARATOR+refValue;
		else return refName.getName()+CertList.SEPPARATOR+refValue;	
	}

	public CertProfile getCertByEMail(String email)
	throws CertProfileNotFoundInListException
	{
		return this.getCertEntry(IDX_EMAIL , email);
	}
	
	public CertProfile getCertBySubjectName(String value)
	throws CertProfileNotFoundInListException
	{
		return this.getCertEntry(IDX_SUBJECT_NAME , value);
	}	
	
	public CertProfile getCertByCN(String value)
	throws CertProfileNotFoundInListException
	{
		return this.getCertEntry(IDX_CN , value);
	}	
	
	public CertProfile getCertByIssuerAndSerialNumber(String value)
	throws CertProfileNotFoundInListException
	{
		return this.getCertEntry(IDX_ISSUER_AND_SN , value);
	}	
	
	public CertProfile getCertByRefNo(String refNo)
	throws CertProfileNotFoundInListException
	{
		return this.getCertEntry(null, refNo);
	}
	
	public CertProfile getCertByRefNo(KeyWord refName, String refNo)
	throws CertProfileNotFoundInListException
	{
		return this.getCertEntry(refName , refNo);
	}
	

	private CertProfile getCertEntry(KeyWord key, String  value)
	throws CertProfileNotFoundInListException
	{
		CertProfile cert = (CertProfile)this.get(this.getRefNo(key,value));
		
		// The exception carries the full key that was searched.
		if(cert==null) throw new CertProfileNotFoundInListException(this.getRefNo(key,value));
		else return cert;
	}
	
	
	public int getLength(){
		// Counts distinct certificates, not map keys; one certificate usually has several keys.
		return this.idx.size();
	}
	
	public Object put(Object key, Object value)
	{
		// A direct put with any value that is not a CertProfile is rejected.
		if(value instanceof CertProfile) return super.put(key, value);
		else throw new IllegalArgumentException("This operation can store only Certificate profile.");
	}	
    
	static public class KeyWord{
		String name = "";

		public KeyWord(String name) {
			super();
			this.name = name;
		}
		public String getName(){
			return this.name;
		}
	}

	
    
}
