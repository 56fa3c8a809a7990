package th.co.solvero.security.xml;

/**
 * This class is exception for the case the config file
 * can not be loaded.
 */
public class XMLConfigFileLoadException extends Exception {

	public XMLConfigFileLoadException(String fileName, String mess){
		// Message carries the file name and the cause text.
		super("Config file "+ fileName+" not properly loaded ,error message :"+mess );      
	}
}
