package th.co.solvero.security.xml;

/**
 * This class is exception for the case an element value is not found
 * in the config file.
 */
public class ElementValueNotFoundException extends Exception {

	public ElementValueNotFoundException(String elementName, String value) {
		// Message names both the element and the value that was looked up.
		super("Element "+elementName+" value "+value+" not found in config file"
				);      
	}
}
