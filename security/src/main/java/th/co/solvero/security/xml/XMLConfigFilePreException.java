package th.co.solvero.security.xml;

/**
 * This class is exception for the case the pre-manipulate
 * config file can not be created or released.
 */
public class XMLConfigFilePreException extends Exception {

	public XMLConfigFilePreException(String fileName) {
		// The same message is used for both creation and release failures.
		super("Pre processing config file fail message:"
				+"can't create file "+fileName);      
	}
}
