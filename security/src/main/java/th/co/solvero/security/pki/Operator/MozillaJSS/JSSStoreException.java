package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.security.Provider;

import th.co.solvero.security.pki.Operation.SecureStoreException;

/**
 * Represent error in Mozilla JSS secure store operation
 * 
 */
public class JSSStoreException extends SecureStoreException {

	/**
	 * Construct exception
	 * 
	 * @param secureProvider
	 *            Secure provider
	 * @param message
	 *            Error message
	 */
	public JSSStoreException(Provider secureProvider, String message) {
		// A null provider would throw here; use the message-only constructor before a provider
		// exists.
		super("SecureStore provider:" + secureProvider.getInfo(), message);
	}

	/**
	 * Construct exception before open provider
	 * 
	 * @param message
	 *            Error message
	 */
	public JSSStoreException(String message) {
		// For errors that come before any provider is opened.
		super("JSS SecureStore error:", message);
	}

}
