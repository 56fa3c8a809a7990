package th.co.solvero.security.xml;

/**
 * This class is exception for the case the config file
 * does not exist.
 */
public class XMLConfigFileNotFoundException extends Exception {

	public XMLConfigFileNotFoundException(String fileName) {
		// Message carries the missing file name.
		super("Config file notfound file name "+ fileName);      
	}
}
