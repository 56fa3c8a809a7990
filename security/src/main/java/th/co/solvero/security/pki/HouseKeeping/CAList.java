package th.co.solvero.security.pki.HouseKeeping;

import java.util.ArrayList;
import java.util.HashMap;

import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.xml.Explorable;
import th.co.solvero.security.xml.IndexList;

/**
 * Class of list of certification authority profile
 */
public class CAList extends ArrayList implements Explorable {
	private IndexList idx = new IndexList();

	// Index of authorities by NIC name
	private HashMap nicIdx = new HashMap();

	public CAList(){
		super();
	}

	/**
	 * Update profile to the list
	 * @param authority
	 */
	public void updateAuthority(Authority authority) throws ProfileAlreadyExistException{
		// The list and idx stay in step by position: record i of idx is the name of element i, so
		// every add here is paired with addKey.
		int recNo = idx.recNo(authority.getName());
		if(recNo == -1){
			add(authority);
			idx.addKey(authority.getName());

			// Authorities without a NIC name are reachable only by name.
			if(authority.getNicName() != null){
				nicIdx.put(authority.getNicName(), authority);
			}
			
			
		} else {
			// Replacing in place keeps the same position, so idx needs no change; the NIC index is
			// moved from the old authority to the new one.
			Authority old = (Authority)remove(recNo);
			if(old.getNicName() != null && nicIdx.get(old.getNicName()) == old){
				nicIdx.remove(old.getNicName());
			}
			add(recNo, authority);
			if(authority.getNicName() != null){
				nicIdx.put(authority.getNicName(), authority);
			}
		}
		
	}
	
	/**
	 * Get Authority from the name
	 * @param name CA Name
	 * @return Authority
	 */
	public Authority getAuthority(String name){
		// Lookup uses idx.indexOf here but recNo in updateAuthority and indexOf.
		int pnt = idx.indexOf(name);
		if(pnt > -1){
			return (Authority)get(pnt);
		} else {
			return null;
		}
	}
	
	/**
	 * Get Authority from the NIC Name
	 * @param nic
	 * @return Authority
	 */
	public Authority getByNicName(String nic){
		Object obj = nicIdx.get(nic);
		if(obj != null){
			return (Authority)obj;
		} else {
			return null;
		}
	}
	
	/**
	 * @param authority
	 * @return record number of the authority, or -1
	 */
	public int indexOf(Authority authority){
		return idx.recNo(authority.getName());
	}
	
	public String explore(){
		String rtn="";
		String key="";
		for(int i=0; i<size(); i++){
			// Relies on idx holding exactly one key per element in the same order.
			key = (String)idx.get(i);
			Authority authority = ((Authority)get(i));
			rtn += "[ "+i+" | "+ key + " ]"+ authority.getName()+"\n"; 
		}
		return rtn;
	}

}
