package th.co.solvero.security.xml;

/**
 * This class is exception for the case supplied data can not be
 * applied to a record.
 */
public class XMLRecordDataException extends Exception {

	public XMLRecordDataException(String objName, String detail) {
		// Message names the object and the error detail.
		super("Unable to apply the supplied data to "+objName+" these error was occured :"
				+detail);      
	}
}
