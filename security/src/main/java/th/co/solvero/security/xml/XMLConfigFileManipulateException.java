package th.co.solvero.security.xml;

/**
 * This class is exception for the case a manipulation of the
 * config file fails.
 */
public class XMLConfigFileManipulateException extends Exception {

	public XMLConfigFileManipulateException(String mess) {
		// Message adds a fixed prefix to the given text.
		super("XML Config file manipulation fail as message:" +mess );      
	}
}
