package th.co.solvero.security.pki.Engine;

import th.co.solvero.security.pki.CryptOGAFetalException;

public class SecureProviderException extends CryptOGAFetalException {
	/**
	 * Exceptional noticification for Secure Provider if we could not find
	 * CryptOGA's custom provider nor JSDK's preefined provider unknow provide
	 * class , please see java.security.Security class.
	 */
	public SecureProviderException(String name) {
		// The message is a fixed prefix followed by the given name.
		super("SecureProvider Exception occured , " + name);
	}
}
