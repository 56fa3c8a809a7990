package th.co.solvero.security.xml;

/**
 * This class is exception for the case the config file backup
 * can not be created.
 */
public class XMLConfigFileBackupException extends Exception {

	public  XMLConfigFileBackupException (String fileName) {
		// Message carries the backup file name that could not be made.
		super("Backup config file fail : can't create file "+fileName );      
	}
}
