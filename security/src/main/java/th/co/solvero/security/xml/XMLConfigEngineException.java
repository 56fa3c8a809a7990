package th.co.solvero.security.xml;

/**
 * This class is exception for the case a component of the XML config
 * file engine does not work properly.
 */
public class XMLConfigEngineException extends Exception {

	public XMLConfigEngineException(String component, String mess) {
		// Message names the failing component and carries its error text.
		super("XML Config file engine "+component+" not properly work ,on this error message :"+mess );      
	}
}
