package th.co.solvero.security.xml;

/**
 * This class is exception for the case the config file
 * can not be written.
 */
public class XMLConfigFileWriteException extends Exception {

	public XMLConfigFileWriteException(String fileName) {
		// Message carries the name of the file that could not be written.
		super("Config file was can't writed "+fileName);      
	}
}
