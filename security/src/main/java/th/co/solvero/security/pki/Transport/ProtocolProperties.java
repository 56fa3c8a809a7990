/*
 * Holds a protocol's named parameters as string pairs in a Properties table, tagged with the
 * protocol name. Subclasses declare their parameters with setParameter in their constructors,
 * which fills a default only when the key is absent. getValue and setValue then work only on keys
 * that already exist. getInstance picks the subclass by protocol name, and getXMLNode and
 * setXMLRecord move every key to and from one child element per key.
 */
package th.co.solvero.security.pki.Transport;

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

public class ProtocolProperties extends Properties implements XMLRecord
{
	/**
	 * Placeholder for a parameter declared without a default; it is a stored value, so getValue
	 * returns it instead of throwing.
	 */
	public static String UNDEFINE = "Undefine";
	
	/**
	 * Stays null when built through getGeneral.
	 */
	private String protocolName;
	
	public ProtocolProperties(String protocolName) {
		this.protocolName = protocolName;
	}

	protected ProtocolProperties() {

	}
	
	public static ProtocolProperties getGeneral() {
		
		return new ProtocolProperties();
	}
	
	public static ProtocolProperties getInstance(TransportProtocol ptc) 
	throws UnSupportProtocolException {
		
		// Compares getName() exactly and case-sensitively against each protocol constant; an
		// unmatched name falls through to UnSupportProtocolException.
		if (ptc.getName().equals(TransportProtocol.HTTP_PROTOCOL)) return new HTTPProtocolProperties();
		else if (ptc.getName().equals(TransportProtocol.HTTPS_PROTOCOL)) return new HTTPsProtocolProperties();
		else if (ptc.getName().equals(TransportProtocol.LDAP_PROTOCOL)) return new LDAPProtocolProperties();
		else if (ptc.getName().equals(TransportProtocol.LDAPS_PROTOCOL)) return new LDAPsProtocolProperties();
		else if (ptc.getName().equals(TransportProtocol.SMTP_PROTOCOL)) return new SMTPProtocolProperties();
		
		throw new UnSupportProtocolException("ProtocolPropertis","Unsupport protocol "+ptc.getName());
	}
	
	
	/**
	 * Copies every key, overwriting existing values and adding new ones, so getValue and setValue
	 * then accept the new keys; a non-String key throws ClassCastException.
	 */
	public void setProps(Properties props) {
		
		Enumeration enu = props.keys(); 
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			setProperty(key, props.getProperty(key));
		}
	}
	
	/**
	 * An existing value wins: if proxySet already holds "true", setParameter(proxySet, "false")
	 * leaves "true".
	 */
	protected void setParameter(String mandat, String defaultValue) {
		
		String value = getProperty(mandat);
		if (value == null) {
			setProperty(mandat, defaultValue);
		}
	}
	
	protected void setParameter(String mandat) {
		
		setParameter(mandat, UNDEFINE);
	}
	
	public Enumeration getMandatories() {

		// Returns every key, not only those a subclass declared, including any added through
		// setProps or setXMLRecord.
		return keys();
	}
	
	public String getValue(String mandatory) throws UnknowMadatoryException {

		String value = getProperty(mandatory);
		// An absent key throws, which separates unknown names from parameters holding UNDEFINE.
		if (value == null) throw new UnknowMadatoryException(mandatory);
		return value;
	}
	
	public void setValue(String mandatory, String value) throws UnknowMadatoryException {

		String ovalue = getProperty(mandatory);
		// Only existing keys can be changed; new names must come in through setParameter, setProps
		// or setXMLRecord.
		if (ovalue == null) throw new UnknowMadatoryException(mandatory);
		setProperty(mandatory, value);
	}	
	
	public void dumpXML(OutputStream out) throws IOException {
		
		storeToXML(out, "Dump all props");
	}
	
	public void dumpString(OutputStream out) throws IOException {
		
		store(out, "Dump all props");
	}

	public String getProtocolName() {
		return protocolName;
	}
	
///////////////////////////     XMLRecord Interface     ///////////////////////////
	
	public String getElementName() {
		return CryptOGAFormat.CA_SVC_PROTOCOL_PARAMETERS;
	}

	public String getParentElementName() {
		return CryptOGAFormat.CA_SERVICE;
	}
	
	public Node getXMLNode(Document doc) throws XMLNodeConversionException {
		
		// Each key becomes a child element named after it, such as proxyPort with text "Undefine";
		// a key that is not a valid element name makes createElement fail, reported as
		// XMLNodeConversionException.
		Node node = doc.createElement(getElementName());
		
		try {
			for(Enumeration enums = getMandatories(); enums.hasMoreElements() ;) {
				String mandat = (String) enums.nextElement();
				String value = getValue(mandat);
				Element child = doc.createElement(mandat);
				child.appendChild(doc.createTextNode(value));
				node.appendChild(child);
			}
			return node;
		}
		catch (Exception e) {
			throw new  XMLNodeConversionException(toString(), getElementName(), e.toString());
		}
	}
	
	public boolean isXMLNode(Node node) throws XMLRecordDataException{
	
		return false;
	}
	
	public void setXMLRecord(Node node) throws XMLRecordDataException{
		
		NodeList nodeList = node.getChildNodes();
		
		try {
			for(int i = 0; i < nodeList.getLength(); i++) {
				
				// Only element children count, so text and comment nodes between them are skipped;
				// because setParameter keeps existing values, an element fills a key only when it
				// is still missing.
				if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType()))
					//Other parameter
					setParameter(XMLUtils.nodeName(nodeList.item(i)), XMLUtils.nodeValue(nodeList.item(i)));
			}
		} 
		catch (Exception e) {
			// Any failure is rethrown with the fixed label "DName".
			throw new XMLRecordDataException("DName", e.toString());
		}
	}
}
