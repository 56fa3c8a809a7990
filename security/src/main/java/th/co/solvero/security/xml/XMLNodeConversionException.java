package th.co.solvero.security.xml;

/**
 * This class is exception for the case a conversion
 * to an XML node fails.
 */
public class XMLNodeConversionException extends Exception {

	public XMLNodeConversionException( String org, String XMLNode, String error) {
		// Message names the source, the target node and the error.
		super("Conversion from "+org+" to "+XMLNode+" fail ,this exception was occured :"
				+error);      
	}
}
