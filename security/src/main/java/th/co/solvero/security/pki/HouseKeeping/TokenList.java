/*
 * Keeps at most one TokenOperator per SecureModule added through addToken, storing the operators
 * in the list itself and each module's identifier at the same position in an IndexList. A lookup
 * turns the module identifier into a list position and returns that operator, or its crypto or
 * store operator, or null when the module was never added. The bulk methods pass a password
 * callback or a close request to every operator in insertion order, and explore prints each
 * position with its key.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.util.ArrayList;
import java.util.Iterator;

import th.co.solvero.security.pki.Engine.SecureModule;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.Operation.TokenOperatorOperationFailException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;
import th.co.solvero.security.xml.Explorable;
import th.co.solvero.security.xml.IndexList;

public class TokenList extends ArrayList implements Explorable {
	/**
	 * Parallel index of module identifiers: key i belongs to the operator at list position i, and
	 * a recNo result above -1 counts as found.
	 */
	private IndexList idx=new IndexList();
	
	public TokenList() {
	}
	/**
	 * Adding a module whose identifier is already indexed returns the first operator instead of
	 * creating a second one.
	 */
	public TokenOperator addToken(SecureModule module){
		int recNo=idx.recNo(module.getIDentifier());
		
		if(recNo>-1){
			return (TokenOperator)get(recNo);
		}

		TokenOperator oper=SecureProviderName.getTokenOperator(module);
		// A provider without a token operator adds nothing and gives null.
		if(oper==null) return null;
		// The operator and its key are appended together so positions stay paired for get(recNo)
		// and explore; adding or removing through the inherited list methods alone would break
		// that pairing.
		add(oper);
		idx.addKey(module.getIDentifier());
		return oper;
	}
	
	/**
	 * An exception from one operator ends the loop, so the later operators do not get the callback
	 * object.
	 */
	public void setPasswordCalledBack(Object obj)throws TokenOperatorOperationFailException{
		Iterator itr=iterator();
		while(itr.hasNext()){
			((TokenOperator)itr.next()).setPasswordCalledBack(obj);
		}
	}

	/**
	 * Unknown modules are ignored, and a wiped operator stays registered.
	 */
	public void wipe(SecureModule module)throws TokenOperatorOperationFailException{
		int recNo=idx.recNo(module.getIDentifier());
		
		if(recNo>-1){
			((TokenOperator)get(recNo)).wipe();
		}
	}
	
	public CryptoOperator getCeryptoOperator(SecureModule module){
		int recNo=idx.recNo(module.getIDentifier());
		
		if(recNo>-1){
			return ((TokenOperator)get(recNo)).getCeryptoOperator();
		}
		
		return null;
	}

	/**
	 * Closed operators stay in the list and index, so a later addToken for the same module returns
	 * the closed operator.
	 */
	public void closeAllToken()throws TokenOperatorOperationFailException{
		Iterator itr=iterator();
		while(itr.hasNext()){
			((TokenOperator)itr.next()).close();
		}
	}
	
	public SecureStoreOperator getSecureStoreOperator(SecureModule module){
		int recNo=idx.recNo(module.getIDentifier());
		if(recNo>-1){
			return ((TokenOperator)get(recNo)).getStoreOperator();			
		}
		
		return null;
	}

	public TokenOperator getTokenOperator(SecureModule module){
		int recNo=idx.recNo(module.getIDentifier());

		if(recNo>-1){
			return (TokenOperator)get(recNo);			
		}
		
		return null;
	}


	/**
	 * Each entry renders as "[ position | key ]" followed by the operator's text and a newline,
	 * e.g. "[ 0 | abc ]" plus the text; an empty list gives an empty string.
	 */
	public String explore(){
		String rtn="";
		String key="";
				
		for(int i=0;i<size();i++){
			key=(String)idx.get(i);
			TokenOperator a=((TokenOperator)get(i));
			rtn=rtn+"[ "+i+" | "+key+" ]"+a.toString()+"\n";
		}
		
		return rtn;		
	}

}
