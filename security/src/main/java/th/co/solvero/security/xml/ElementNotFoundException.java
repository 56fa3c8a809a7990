package th.co.solvero.security.xml;

/**
 * This class is exception for the case an element is not found
 * in the config file.
 */
public class ElementNotFoundException extends Exception {

	public ElementNotFoundException(String elementName) {
		// Message is the element name followed by a fixed suffix.
		super(elementName+"  not found in config file"
				);      
	}
}
