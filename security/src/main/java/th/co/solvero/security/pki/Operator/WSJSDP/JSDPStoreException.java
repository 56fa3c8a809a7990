/*
 * Builds SecureStoreException errors for JSDP, with a heading taken either from the given
 * Provider's info or from fixed JSDP text.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import java.security.Provider;

import th.co.solvero.security.pki.Operation.SecureStoreException;

public class JSDPStoreException extends SecureStoreException{
	public JSDPStoreException(Provider secureProvider,String message){
		super("SecureStore provider:"+secureProvider.getInfo(),message);
	}
	public JSDPStoreException(String message){
		super("JSDP SecureStore error:",message);
	}
}
