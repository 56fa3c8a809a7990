/*
 * Keeps CRL profiles in a list lined up position by position with an IndexList of their authority
 * names, so the record number of a name in idx is also that profile's position in the list.
 * setProfile is the only way in, and it replaces an existing profile at its own position, which
 * keeps the two aligned.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.util.ArrayList;

import th.co.solvero.security.pki.x.CRL.CRLProfile;
import th.co.solvero.security.xml.Explorable;
import th.co.solvero.security.xml.IndexList;

/**
 * Class of list of CRL Profile
 */
public class CRLList extends ArrayList implements Explorable {
	private IndexList idx = new IndexList();

	public CRLList() {
		super();
	}

	/**
	 * Set Profile : the trusted authority profile
	 * @param profile
	 */
	public void setProfile(CRLProfile profile){
		int recNo = idx.recNo(profile.getAuthorityName());
		
		if(recNo==-1){
			add(profile);
			idx.addKey(profile.getAuthorityName());
		} else {
			// Removing and re-adding at recNo keeps the key index correct without touching idx.
			remove(recNo);
			add(recNo, profile);
		}
	}
	
	public CRLProfile getProfile(String name){
		int pnt = idx.recNo(name);
		if(pnt > -1){
			return (CRLProfile)get(pnt);
		} else {
			return null;
		}
	}
	
	public int indexOf(CRLProfile profile){
		return idx.recNo(profile.getAuthorityName());		
	}
	
	public String explore(){
		String rtn="";
		String key="";
		for(int i=0; i<size(); i++){
			key = (String)idx.get(i);
			CRLProfile profile = ((CRLProfile)get(i));
			rtn += "[ "+i+" | "+ key + " ]"+ profile.getAuthorityName()+"\n"; 
		}
		return rtn;
	}
}
