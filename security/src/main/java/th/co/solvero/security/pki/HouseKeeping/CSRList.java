/*
 * Holds CSR profiles keyed by serial number, with an IndexList of serials kept in step with the
 * list positions. A profile can also be found by public key through a linear scan.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.security.PublicKey;
import java.util.ArrayList;

import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CSRProfileVerifyException;
import th.co.solvero.security.xml.Explorable;
import th.co.solvero.security.xml.IndexList;

/**
 * Class of CSR list
 */
public class CSRList extends ArrayList implements Explorable {
	private IndexList idx = new IndexList();
	
	public CSRList() {
		super();
	}

	public void addProfile(CSRProfile profile) throws ProfileAlreadyExistException, CSRProfileVerifyException{
		// Verify profile first
		profile.verify();
		
		// Verification has already run at this point, so an invalid profile fails with
		// CSRProfileVerifyException even when its serial is a duplicate. A valid duplicate raises
		// ProfileAlreadyExistException, and nothing is added.
		if(idx.recNo(profile.getSN())==-1){
			add(profile);
			idx.addKey(profile.getSN());
		} else {
			throw new ProfileAlreadyExistException(profile.getSN());
		}
	}
	
	/**
	 * Get CSR profile by corresponds with the given public key
	 * @param key Public Key
	 * @return Existed CSR profile
	 */
	public CSRProfile getCSR(PublicKey key){
		CSRProfile csr = null;
		for(int i=0; i<size(); i++){
			CSRProfile profile = (CSRProfile)get(i);
			// The first profile that matches the key wins, and null is returned when none matches.
			if(profile.is(key)){
				csr = profile;
				break;
			}
		}
		return csr;
	}
	
	public CSRProfile getProfile(String sn){
		// The serial must already be in the list, because its record number is used directly as
		// the list position.
		return (CSRProfile)get(idx.recNo(sn));
	}
	
	public int indexOf(CSRProfile profile){
		return idx.recNo(profile.getSN());
	}

	public String explore() {
		String rtn="";
		String key="";
		for(int i=0; i<size(); i++){
			key = (String)idx.get(i);
			CSRProfile profile = ((CSRProfile)get(i));
			rtn += "[ "+i+" | "+ key + " ]"+ profile.toString()+"\n"; 
		}
		return rtn;
	}

}
