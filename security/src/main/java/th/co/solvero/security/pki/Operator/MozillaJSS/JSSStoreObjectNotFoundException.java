package th.co.solvero.security.pki.Operator.MozillaJSS;

/**
 * Represent finding error in secure store
 * 
 * 
 */
@SuppressWarnings("serial")
public class JSSStoreObjectNotFoundException extends JSSStoreException {

	/**
	 * Construct exception, append not found information
	 * 
	 * @param objectName
	 *            Object name not found
	 * @param message
	 *            Error message
	 */
	public JSSStoreObjectNotFoundException(String objectName, String message) {
		// The object name is put before the message, e.g. "key1 finding error, ...".
		super(objectName + " finding error, " + message);
	}
}
