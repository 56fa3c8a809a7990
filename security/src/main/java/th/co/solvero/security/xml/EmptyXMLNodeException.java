package th.co.solvero.security.xml;

/**
 * This class is exception for the case an XML node is empty.
 */
public class EmptyXMLNodeException extends Exception {

	public EmptyXMLNodeException(String nodeName) {
		// Message is built from the node name only.
		super("Node "+nodeName+"  was empty " 
				);      
	}
}
