package th.co.solvero.security.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is an abstract class for the manipulation of the XML Config file.
 * <p>
 * Each config file will have one handler. The <code>Document</code>
 * instance hold the actual config data. All the changes should be committed
 * to the physical file for ensure that the almost up to do config will
 * be available after system reboot.
 * <p>
 * Instances of this class should be ready by the caches that
 * were service as the primary data provider to the object in the system.
 */
public abstract class XMLConfigFile  {

	/**
	 * XML Document Object Model of the physical configuration file
	 */
	protected Document doc;

	/**
	 * physical file name of this config file
	 */
	private String configFile;
	
	/**
	 * XML file transformer to handler output of the
	 * DOM
	 */
	private TransformerFactory transformerFactory = 
		 TransformerFactory.newInstance();
	
	/**
	 *  XML file transformer 
	 */
	private Transformer	transformer;
	
	
	/**
	 * date time value of the last current update of the object
	 */
	private long lastModify; 
	
	/**
	 * Constructor
	 */
	public XMLConfigFile(String configFile) 
	throws	XMLConfigFileNotFoundException,
			XMLConfigFileLoadException,
			XMLConfigEngineException	{		
		
		
		// initialize transformer 
		try {
			// Output settings make saved files indented UTF-8 XML with a declaration.
			this.transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			
		} catch( TransformerConfigurationException te){
			throw new XMLConfigEngineException(" Transformer ",te.toString());

		} 
		
		// create config file object
		File file = new File(configFile);
		// The path is stored only after the file is found, so a missing file fails before any
		// load.
		if( file.exists() ) {
			this.configFile = configFile;
			this.loadConfigFile(file);			
		} else {
			throw new XMLConfigFileNotFoundException(configFile);

		}
	}


	/**
	 * Reloads from the same path and replaces the DOM held in doc.
	 */
	public void refresh()
	throws	XMLConfigFileNotFoundException,
			XMLConfigFileLoadException{		
		
		
		
		// create config file object
		File file = new File(this.configFile);
		if( file.exists() ) {
			this.loadConfigFile(file);			
		} else {
			throw new XMLConfigFileNotFoundException(this.configFile);

		}
	}
	/**
	 *   Check if config file was update after system initialize
	 *   that cause contents in this object out of date.
	 *  @return is updated
	 */
	public boolean isUpdate(){
		// check that config was update
		File file = new File(this.configFile);
		// True only when the file on disk is newer than the last load; a deleted file reports
		// false.
		if( file.exists() && this.lastModify < file.lastModified()){
			return true;
		} else {
			return false;
		}		
		
	}
	
	/**
	 * method to create empty element for record not complete
	 * @param parent parent element where empty node will be added
	 * @param elementName name of the XML record node
	 */
	protected void addEmptyElement(String parent, String elementName){
		// Adds to the first element-type match only; with no match nothing is added and nothing is
		// thrown.
		NodeList parents = this.getNodeList(parent);
		for(int point =0;point < parents.getLength();point++){
			if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,parents.item(point).getNodeType())){
				parents.item(point).appendChild(
						XMLUtils.createElementNode(doc,elementName," "));			
				break;
			}
		}
	}

	/**
	 * method to add new element after complete update
	 * @param rec	instance of the XMLRecord for convert to XML node
	 * @throws XMLConfigFileManipulateException
	 */
	protected void addElement(XMLRecord rec) 
	throws XMLConfigFileManipulateException{
		
		NodeList parents = this.getNodeList(rec.getParentElementName());
		
		boolean done = false;
		
		try {
			for(int point =0;point < parents.getLength();point++){
								
				if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,parents.item(point).getNodeType())){
					
					// Only the first matching parent element gets the node, even if several share
					// the name.
					parents.item(point).appendChild(rec.getXMLNode(this.doc));
					
					done = true;
					break;
				}
			}
			
		} catch( XMLNodeConversionException e){
            throw new XMLConfigFileManipulateException("Can not do function deleteElement " +e.toString());

		} 
		if( done){
			
		} else {
			
			// Reached when no parent element of that name exists.
			throw new XMLConfigFileManipulateException("Can not done function addElement " +
					",may can not find parent node .");			
		}
		
		
	}

	/**
	 * Method to update element after complete update
	 * @param rec	instance of the XMLRecord for convert to XML node
	 * @throws XMLConfigFileManipulateException
	 */
	protected void updElement(XMLRecord rec) 
	throws XMLConfigFileManipulateException{
		
		NodeList parents = this.getNodeList(rec.getParentElementName());
		boolean done = false;
		
		try {
			// Every parent of that name is searched; in each, only the first child that matches is
			// replaced.
			for(int point =0;point < parents.getLength();point++){
				if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,parents.item(point).getNodeType())){

					NodeList childs = parents.item(point).getChildNodes();
					for( int i =0; i < childs.getLength();i++){
						if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,childs.item(i).getNodeType())){
							if (rec.isXMLNode(childs.item(i))){ 
	
								// replaceChild changes the live child list, so the inner loop
								// stops right after it.
								parents.item(point).replaceChild(rec.getXMLNode(this.doc),childs.item(i));
								done = true;
								break;
								
							}
						}
					}
				}
			}
			
		} catch( XMLNodeConversionException e){
            throw new XMLConfigFileManipulateException("Can not do function updElement " +e.toString());

		} catch( XMLRecordDataException e){
            throw new XMLConfigFileManipulateException("Can not do function updElement " +e.toString());

		} 
		if( done){
			
		} else {
			
			throw new XMLConfigFileManipulateException("Can not done function deleteElement " +
					",may can not find the node to remove .");			
		}

		
		
	}

	/**
	 * Method to delete element after complete update
	 * @param rec	instance of the XMLRecord for convert to XML node
	 * @throws XMLConfigFileManipulateException
	 */
	protected void deleteElement(XMLRecord rec) 
	throws XMLConfigFileManipulateException{
		
		NodeList parents = this.getNodeList(rec.getParentElementName());
		boolean done = false;
		
		try {
			for(int point =0;point < parents.getLength();point++){
				if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,parents.item(point).getNodeType())){

					NodeList childs = parents.item(point).getChildNodes();
					// The first matching child in each parent is removed; the break stops use of
					// the changed list.
					for( int i =0; i < childs.getLength();i++){
						if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,childs.item(i).getNodeType())){
							if (rec.isXMLNode(childs.item(i))){ 
								parents.item(point).removeChild(childs.item(i));
	
								done = true;
								break;
								
							}
						}
					}
				}
			}
			
		} catch( XMLRecordDataException e){
            throw new XMLConfigFileManipulateException("Can not do function deleteElement " +e.toString());

		} 
		if( done){
			
		} else {
			
			throw new XMLConfigFileManipulateException("Can not done function deleteElement " +
					",may can not find the node to remove .");			
		}

		
		
	}
	
	

	
	/**
	 * Method to mark config file as it currently to be updated.
	 * Method <code> beginUpdate </code> creates a pre-manipulate file.
	 * This file can be written for update tag. All changes can 
	 * be activated to  production file by <code>flushUpdate</code> method
	 * @return Manipulate Number for tracking
	 * @throws XMLConfigFilePreException
	 */
	protected String beginUpdate() 
	throws XMLConfigFilePreException {
		// The number is the current time in milliseconds and names both the pre file and the
		// backup file.
		String manNumber = this.genManipulateNumber();
		try {
			this.preConfigFile(manNumber);
		} catch( IOException e ) {

			// Reports the pre file name whether creation failed or threw IOException.
			throw new XMLConfigFilePreException(this.preConfigFileName(manNumber)); 
		}
		return manNumber;
	}
	
	/**
	 * Method to flush update 
	 * @throws XMLConfigFileBackupException
	 * @return Manipulate Number for tracking
	 * @throws XMLConfigFilePreException ,XMLConfigFileNotFoundException,XMLConfigEngineException 
 
	 */
	protected String flushUpdate(String manNumber) 
	throws	XMLConfigFileBackupException, 
			XMLConfigFilePreException,
			XMLConfigFileNotFoundException,
			XMLConfigEngineException {
		try {	
			// The current file is moved to its backup name first, then the DOM is written to the
			// pre file and renamed into place.
			this.backupConfigFile(manNumber);
			boolean released = false;
			try {
				this.releasePreConfigFile(manNumber);
				released = true;
			} finally {
				if (!released) {
					// put the backup back at the config path
					new File(this.backupConfigFileName(manNumber)).renameTo(new File(this.configFile));
				}
			}
		} catch( IOException e ) {
			// An IOException from either step is reported under the pre file name.
			throw new XMLConfigFilePreException(this.preConfigFileName(manNumber)); 
			
		}
		return manNumber;
	}


	/**
	 * method to return node list of the elements with the given name
	 * @return NodeList
	 */
	protected  NodeList getNodeList( String elementName){
		// Searches the whole document by tag name and returns matches in document order.
		return doc.getElementsByTagName(elementName);
	}


	/**
	 * method to return parent node
	 * @return Node
	 */
	protected Node getParentNode(XMLRecord rec) 
	throws XMLConfigFileManipulateException { 
		
		// Counts element matches so that exactly one parent is required; pointer keeps the last
		// one seen.
		int nodeCnt = 0;
		int pointer = 0;
		NodeList nodeList = this.getNodeList(rec.getParentElementName());
		for(int i = 0;i < nodeList.getLength();i++){
			
			if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,nodeList.item(i).getNodeType())){				
				pointer = i;
				nodeCnt ++;
			}
		}
		if( nodeCnt == 0) throw new XMLConfigFileManipulateException("Parent node "
				+rec.getParentElementName()+" notfound");
		
		if( nodeCnt > 1) throw new XMLConfigFileManipulateException("To many Parent node "
				+rec.getParentElementName()+" found");

		return nodeList.item(pointer);
	}
	
	
	/**
	 * method to generate manipulation number from the current time
	 * @return manipulation number
	 */
	private String genManipulateNumber(){
	
		// Two calls in the same millisecond give the same number, so createNewFile in
		// preConfigFile then fails.
		return ""+Calendar.getInstance().getTimeInMillis();

	}
	/**
	 * method to do initial config file 
	 * that require for backup and manipulate data in the config
	 * @param manNumber 
	 */
	private void preConfigFile(String manNumber) 
	throws XMLConfigFilePreException,IOException{
		
		String preFileName = this.preConfigFileName(manNumber);
		File preFile = new File(preFileName);
		// createNewFile returns false if the file already exists, which makes a repeated number
		// fail here.
		if ( preFile.createNewFile() && preFile.canWrite()){
			
		} else {
			throw new XMLConfigFilePreException(preFileName); 
		}

		
	}
		
	/**
	 * method to write data in the config
	 * to previous manipulate file PRE_data
	 * @param manNumber 
	 */
	private void releasePreConfigFile(String manNumber) 
		throws 	XMLConfigFilePreException,
				XMLConfigEngineException,
				IOException {
		
	
		String preFileName = this.preConfigFileName(manNumber);
		File preFile = new File(preFileName);
		// The same pre file made in beginUpdate is overwritten with the serialized DOM.
		FileOutputStream out = new FileOutputStream(preFile);

		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(out);

		try {
			transformer.transform(source, result);
		} catch (TransformerException te ) {
			throw new XMLConfigEngineException(" Tranformer Writer ",te.toString());
		}
		// Closed only on success; a transform failure throws before this line.
		out.close();
		
        // create new file object
        File newFile = new File(this.configFile);
        
        // replace the config file with the written pre file
        if (!preFile.renameTo(newFile)){
        	throw new XMLConfigFilePreException(preFileName);
        }
		
	}


	/**
	 * method to move the current config file
	 * to its backup file name
	 * @param manNumber 
	 */
	private void backupConfigFile(String manNumber) 
		throws 	XMLConfigFileBackupException,
				XMLConfigFileNotFoundException {
		
		// create config file object
		File file = new File(this.configFile);
		if( !file.exists() ) {
			throw new XMLConfigFileNotFoundException(this.configFile);

		}

		String backupFile = this.backupConfigFileName(manNumber);
		
        // A rename, not a copy: until the pre file is renamed in, no file sits at the config path.
        if (!file.renameTo(new File(backupFile))){
        	throw new XMLConfigFileBackupException(backupFile);
        }

	}
	
	
	/**
	 * method to load data in the config
	 * @param file
	 * @throws XMLConfigFileLoadException
	 */
	private void loadConfigFile(File file)
	throws XMLConfigFileLoadException {
		
		try {
			DocumentBuilderFactory dbf = 
				 DocumentBuilderFactory.newInstance();
			// Ignore whitespace in element content
			dbf.setIgnoringElementContentWhitespace(true);
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			DocumentBuilder db; 
				 
			db = dbf.newDocumentBuilder();
			doc = db.parse(file);
			
			// Recorded after a successful parse, and isUpdate compares against it.
			this.lastModify = file.lastModified();
			
		} catch( Exception e ){
			// Any parser or setup error is wrapped with the path; doc keeps its old value when
			// parsing fails.
			throw new XMLConfigFileLoadException(this.configFile,e.toString());
		}

	}


	/**
	 * return pre manipulate work file name
	 * @param manNumber 
	 */
	private String preConfigFileName(String manNumber) {
		
		// For example, config.xml with number 1700 gives config.xml.PRE_1700.
		return this.configFile+".PRE_"+manNumber;

	}
	
	/**
	 * return backup file name of config file
	 * @param manNumber
	 */
	private String backupConfigFileName(String manNumber) {
		
		// For example, config.xml with number 1700 gives config.xml.BAK_1700.
		return this.configFile+".BAK_"+manNumber;
	}


}
