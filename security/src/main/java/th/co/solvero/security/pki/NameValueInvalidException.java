package th.co.solvero.security.pki;

/**
 * A named value (such as a distinguished name field) is not acceptable.
 */
public class NameValueInvalidException extends Exception {
	static final long serialVersionUID = 1L;
	public NameValueInvalidException(String name, String value) {
		// The message reads as the name, then "value invalid:", then the value.
		super(name+" value invalid: "+value);
	}
}
