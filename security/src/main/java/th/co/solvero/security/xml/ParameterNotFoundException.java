/*
 * Signals a key missing from a parameter list, naming that key.
 */
package th.co.solvero.security.xml;

public class ParameterNotFoundException extends Exception {

	public ParameterNotFoundException(String key) {
		super(key+"  not found in parameters list " );      
	}
}
