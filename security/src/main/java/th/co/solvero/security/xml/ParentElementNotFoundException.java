package th.co.solvero.security.xml;

/**
 * This class is exception for the case a parent element is not found
 * in the list.
 */
public class ParentElementNotFoundException extends Exception {

	public ParentElementNotFoundException(String profileID) {
		// Message is the missing id followed by a fixed suffix.
		super(profileID+"  not found in list" 
				);      
	}
}
