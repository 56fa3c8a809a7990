/*
 * Holds a cert store's parameters as string properties and converts them to and from an XML
 * element whose children are named after the keys. setParameter fills in defaults only for missing
 * keys. getValue and setValue work only on keys that already exist, so a key becomes known by
 * being set through setParameter, setProps or the XML record.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.utils.UnknowMadatoryException;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * for parameter of certificate store's profile.
 * It extend Properties for properties information.
 * Implement XMLRecord for XML functionality.
 */
public class CertStoreParams extends Properties implements
		XMLRecord {
	/**
	 * Placeholder value stored when a parameter is given no value.
	 */
	public static String UNDEFINE = "Undefine";
	
	private String protocolName;

	public CertStoreParams(String protocolName){
		super();
		this.protocolName = protocolName;
	}
	
	public CertStoreParams(){
		super();
	}
	
	/**
	 * Returns empty parameters with no protocol name.
	 */
	public static CertStoreParams getGeneral(){
		CertStoreParams csp = new CertStoreParams();
		return csp;
	}
	
	public void setProps(Properties props){
		// Keys must be strings. Values from props overwrite existing ones, unlike setParameter.
		Enumeration enu = props.keys();
		while(enu.hasMoreElements()){
			String key =(String)enu.nextElement();

			setProperty(key, props.getProperty(key));
		}
	}
	
	protected void setParameter(String mandat, String defaultValue){
		String value = this.getProperty(mandat);
		// An existing value is never replaced, so this only adds defaults.
		if(value == null){
			this.setProperty(mandat, defaultValue);
		}
	}
	
	protected void setParameter(String mandat){
		setParameter(mandat, UNDEFINE);
	}
	
	public Enumeration getMandatories(){
		return keys();
	}
	
	public String getValue(String mandatory) throws UnknowMadatoryException{
		String value = getProperty(mandatory);
		if(value==null){
			throw new UnknowMadatoryException(mandatory);
		} else {
			return value;
		}
	}
	public void setValue(String mandatory, String value) throws UnknowMadatoryException{
		String ovalue = getProperty(mandatory);
		// An unknown key is rejected instead of created. A null value is stored as UNDEFINE,
		// because Properties cannot hold null.
		if(ovalue==null){
			throw new UnknowMadatoryException(mandatory);
		} else {
			if(value==null){
				value = UNDEFINE;
			}
			setProperty(mandatory, value);
		}
	}
	
	public void dumpXML(OutputStream out) throws IOException{
		storeToXML(out, "Dump all props");
	}
	
	public void dumpString(OutputStream out) throws IOException{
		store(out, "Dump all props");
	}

	public String getProtocolName() {
		return protocolName;
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.xml.XMLRecord#getElementName()
	 */
	public String getElementName() {
		return CryptOGAFormat.CERT_STORE_PARAMETERS;
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.xml.XMLRecord#getParentElementName()
	 */
	public String getParentElementName() {
		return CryptOGAFormat.CERT_STORE_PROFILE;
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.xml.XMLRecord#getXMLNode(org.w3c.dom.Document)
	 */
	public Node getXMLNode(Document doc) throws XMLNodeConversionException {
		Node node;
		node = doc.createElement(getElementName());
		try {
			// Keys come from the underlying Hashtable, so child elements appear in no set order.
			// Each key must be a legal XML element name, or the DOM error is wrapped in
			// XMLNodeConversionException.
			Enumeration enums = getMandatories();
			while(enums.hasMoreElements()){
				String mandat = (String)enums.nextElement();
				String value = getValue(mandat);
				
				Element child = doc.createElement(mandat);
				child.appendChild(doc.createTextNode(value));
				
				node.appendChild(child);
			}
		} catch (Exception error) {
			throw new XMLNodeConversionException(this.toString(), getElementName(), error.toString());
		}
		return node;
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.xml.XMLRecord#isXMLNode(org.w3c.dom.Node)
	 */
	public boolean isXMLNode(Node node) throws XMLRecordDataException {
		// Always false, so this record never claims a node as its own.
		return false;
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.xml.XMLRecord#setXMLRecord(org.w3c.dom.Node)
	 */
	public void setXMLRecord(Node node) throws XMLRecordDataException {
		NodeList nodeList = node.getChildNodes();
		try {
			for(int i=0; i<nodeList.getLength(); i++){
				if(XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType())){
					// Each element child becomes a key named after the element, with its text as
					// the value. Because setParameter keeps existing values, a key already set
					// wins: host set to a before loading stays a even if the XML says b.
					setParameter(XMLUtils.nodeName(nodeList.item(i)), XMLUtils.nodeValue(nodeList.item(i)));
				}
			}
		} catch (Exception e) {
			throw new XMLRecordDataException("CertStoreParameters", e.toString());
		}
	}

}
