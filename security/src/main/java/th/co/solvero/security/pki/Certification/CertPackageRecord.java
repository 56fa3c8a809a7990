/*
 * A list used as a typed record: index 0 holds one of the four record-type strings and index 1
 * holds the content, such as a CertProfile or a CertChain.
 */
package th.co.solvero.security.pki.Certification;

import java.util.ArrayList;

public class  CertPackageRecord extends ArrayList{
	public static String PrivateKeyInfoRec = "PKI";
	public static String EncryptedPrivateKeyInfoRec = "EPKI";
	public static String CertificateRec = "CertBag";
	public static String CertChainRec = "Chain";
	
	public CertPackageRecord(String recordType){
		add(recordType);
	}
	
	// keeps only the record type at index 0
	public void reset(){
		for(int i = size() - 1;i >= 1;i--){
			remove(i);
		}
	}
	
	public static CertPackageRecord getCertProfileRecord(CertProfile cp){
		CertPackageRecord cpr = new CertPackageRecord(CertificateRec);
		cpr.add(cp);
		return cpr;
	}
	
	public static CertPackageRecord getCertChainRecord(CertChain ccn){
		CertPackageRecord cpr = new CertPackageRecord(CertChainRec);
		cpr.add(ccn);
		return cpr;
	}

	/**
	 * Case-insensitive test of the type string at index 0.
	 */
	public boolean recordOf(String recordType){ return ((String)get(0)).equalsIgnoreCase(recordType);}

	/**
	 * Reads index 1, so ArrayList throws IndexOutOfBoundsException when only the type is present,
	 * for example after reset.
	 */
	public Object getContent(){ return get(1);}
}
