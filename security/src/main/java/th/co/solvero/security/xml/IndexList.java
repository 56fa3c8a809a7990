package th.co.solvero.security.xml;

import java.util.ArrayList;

/**
 * List of string keys whose position serves as a record number for linking records.
 */
public class IndexList extends ArrayList {

	
	/**
	 * Index can be used to do record linkage. eg. object A hold index to linked object B in <code>IndexList</code> 
	 */
	
	public IndexList() {
		super();
	}
	

	public void addKey(String key){
		this.add(key);
	}
		
	
	public int recNo(String key){
		// Returns -1 when the key is absent.
		return this.indexOf(key);	
	}
	
	
}
