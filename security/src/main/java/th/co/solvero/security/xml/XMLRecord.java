package th.co.solvero.security.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This interface template for the records in the XML filt that associated with 
 * an XMLConfigFile object. The <code> XMLRecord</code> object define model for 
 * the data record in the config file. each object should be able to convert to 
 * node that each file required.
 *
 */
public interface XMLRecord  {


	/**
	 *  
	 * @param	doc DOM document that will hold this node
	 * @return	<code>Node</code> that complete for the object
	 * @throws 	XMLNodeConversionException
	 */
	public Node getXMLNode(Document doc) throws XMLNodeConversionException;


	/**
	 *  
	 * @return	name of the parent
	 */
	public String getParentElementName();

	/**
	 *  
	 * @return	name of the element
	 */
	public String getElementName();


	/**
	 *  
	 * @param	node <code>Node</code> to read the record data from
	 * @throws 	XMLRecordDataException
	 */
	public void setXMLRecord(Node node)
	throws XMLRecordDataException;
	

	/**
	 *  
	 * @param	node <code>Node</code> to compare with this record
	 * @return	whether the node represents this record
	 * @throws 	XMLRecordDataException
	 */
	public boolean isXMLNode(Node node) throws XMLRecordDataException;
	
	
}
