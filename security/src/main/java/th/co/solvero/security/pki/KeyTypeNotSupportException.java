package th.co.solvero.security.pki;

/**
 * The key type named is not supported.
 */
public class KeyTypeNotSupportException extends Exception {
	static final long serialVersionUID = 1L;
	public KeyTypeNotSupportException(String typeName) {
		// The message is this fixed prefix followed by the type name as given.
		super("Key type is not support: "+typeName);
	}
}
