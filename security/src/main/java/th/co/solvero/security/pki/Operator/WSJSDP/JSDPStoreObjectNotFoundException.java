package th.co.solvero.security.pki.Operator.WSJSDP;

/**
 * 
 * Model for secure object not found in store like certificate, key
 *
 */
public class JSDPStoreObjectNotFoundException extends JSDPStoreException{

	/**
	 * Builds the message as "<object> finding error, <message>".
	 */
	public JSDPStoreObjectNotFoundException(String objectName,String message) {
		super(objectName+" finding error, "+message);
	}
}
