package th.co.solvero.security.xml;

import java.util.ArrayList;

/**
 * List of values kept in step with a parallel list of keys; a value's position equals its key's
 * position in idx.
 */
public class ExtensionParameters extends ArrayList  {

	
    /**
	 * list of the parameters name record number same 
	 * record number in the parameter List 
	 */
	private ArrayList 	idx = new ArrayList();
	

	public ExtensionParameters() {
		super();
	}
	
	public void addParam(String key, Object value){
		// Key and value are appended together so the two lists keep the same length and order.
		this.idx.add(key);
		this.add(value);	
	}

	/**
	 * Replaces the value for a key that exists, otherwise adds the pair; duplicate keys resolve to
	 * the first match.
	 */
	public void updateParam(String key, Object value){
		int pn = idx.indexOf(key);
		if( pn > -1){
			this.remove(pn);
			// With keys [a,b,c], updating c (pn 2) appends at the end, while updating a (pn 0)
			// inserts back at position 0.
			if( pn < this.idx.size()-1){
				this.add(pn, value);
			} else {
				this.add(value);	
			}
		} else {
			this.addParam(key, value);	
		}
	}
	
	/**
	 * retrievalValue retrieval parameter value from parameter list
	 * @param key	parameter key to be retrieved
	 * @return		value of the key
	 */
	public Object getValue(String key) throws ParameterNotFoundException {
		
		// A missing key throws rather than returning null, so null here means a stored null.
		if( idx.indexOf(key) == -1) throw new ParameterNotFoundException(key);
		
		return this.get(idx.indexOf(key));		
	}
	/**
	 * retrievalValue retrieval parameter value from parameter list
	 * @param key	parameter key to be retrieved
	 * @return		value of the key
	 */
	public Integer getIntegerValue(String key) throws ParameterNotFoundException {
	
		// Throws ClassCastException if the stored value is not an Integer.
		return (Integer)this.getValue(key);
		}
	/**
	 * retrievalValue retrieval parameter value from parameter list
	 * @param key	parameter key to be retrieved
	 * @return		value of the key
	 */
	public String getStringValue(String key) throws ParameterNotFoundException {
		
		return (String)this.getValue(key);
	}
	
	
}
