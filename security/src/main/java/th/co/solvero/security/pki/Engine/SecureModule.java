/*
 * Pairs a SecureProviderType with a java.security.Provider and keeps extra named string parameters
 * in the inherited java.util.jar.Attributes map. Setting the provider also writes the StoreBase
 * parameter, taken from the store name that SecureProviderName gives for that provider. A module
 * read from XML takes the type and provider from their named child elements, and every other
 * element becomes a parameter. getXMLNode writes the same shape back, and getIDentifier flattens
 * the provider and parameters into one string.
 */
package th.co.solvero.security.pki.Engine;

import java.security.Provider;
import java.util.Iterator;
import java.util.jar.Attributes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * Secure Module information: provider type, provider and parameters.
 * 
 */
public class SecureModule extends Attributes implements XMLRecord {
	/** Provide Type or SEcureModuleType */
	private SecureProviderType type;

	/**
	 * Provider instance.
	 * 
	 * @see th.co.solvero.security.pki.Engine.SecureProviderName
	 */
	private Provider provider = null;

	/**
	 * Leaves type and provider null. The public constructors call it and then set both fields.
	 */
	private SecureModule() {
	}

	/**
	 * provider must be non-null, and its name must resolve through SecureProviderName. Every call
	 * rewrites StoreBase, so the last provider set decides its value.
	 */
	protected void setProvider(Provider provider) {
		this.provider = provider;
		this.addParameters(STORE_BASE, SecureProviderName.getInstance(provider
				.getName()).getStoreName());
	}

	protected void setType(SecureProviderType type) {
		this.type = type;
	}

	/**
	 * Intance contructor
	 */
	public SecureModule(SecureProviderType type, Provider provider) {
		// Both setters must run here, because getName, getXMLNode and getIDentifier all
		// dereference type and provider.
		this();
		setType(type);
		setProvider(provider);
	}

	/**
	 * The node must supply both a type element and a provider element, or later calls on this
	 * module fail.
	 */
	public SecureModule(Node node) throws XMLRecordDataException {
		this();
		setXMLRecord(node);
	}

	/** Parameters STORE_BASE = "StoreBase" */
	public final static String STORE_BASE = "StoreBase";

	/** add attribute */
	public void addParameters(String key, String value) {
		// putValue wraps the key in an Attributes.Name, so each key must be a valid attribute
		// name, or an IllegalArgumentException is thrown.
		if (this.containsKey(key))
			this.remove(key);
		this.putValue(key, value);
	}

	/**
	 * Records the key with a null value.
	 */
	public void addParameters(String key) {
		addParameters(key, null);
	}

	/**
	 * Checking existing provide type
	 * 
	 */
	public boolean is(SecureModule type) {
		// Compares only the type names, ignoring case; provider and parameters play no part.
		// Either type being null makes the call throw.
		return getName().equalsIgnoreCase((type.getName()));
	}

	/** String value of modulename */
	public String getName() {
		return type.getName();
	}

	public SecureProviderType getType() {
		return type;
	}

	public Provider getProvider() {
		return provider;
	}

	/**
	 * For example, provider "P" with the single parameter StoreBase=S gives "Provider=P,
	 * StoreBase=S". With no parameters, the result is just "Provider=P".
	 */
	public String getIDentifier() {
		String id = "Provider=" + provider.getName();
		if (size() > 0) {
			Iterator itr = (Iterator) this.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next().toString();
				id = id + ", " + key + "=" + getValue(key);
			}
			return id;
		} else
			return id;
	}

	public String getElementName() {
		return CryptOGAFormat.SEC_MODULE;
	}

	public String getParentElementName() {
		return CryptOGAFormat.SEC_MODULE_PARENT;
	}

	/**
	 * Writes the type element, then the provider element, then one element per parameter,
	 * StoreBase included. Each value is cast to String.
	 */
	public Node getXMLNode(Document doc) throws XMLNodeConversionException {
		Element parent = doc.createElement(CryptOGAFormat.SEC_MODULE);
		parent.appendChild(XMLUtils.createElementNode(doc,
				CryptOGAFormat.SEC_MODULE_TYPE, getName()));
		parent.appendChild(XMLUtils.createElementNode(doc,
				CryptOGAFormat.SEC_MODULE_PROVIDER, getProvider().getName()));
		if (this.size() > 0) {
			Iterator itr = this.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next().toString();
				String value = (String) this.getValue(key);
				parent.appendChild(XMLUtils.createElementNode(doc, key, value));
			}
			return (Node) parent;
		} else
			return (Node) parent;
	}

	/**
	 * Parses the node into a new module. The two match only when the Attributes hash codes agree
	 * and the type names are equal ignoring case, or both types are null. The provider counts only
	 * through the StoreBase parameter it sets.
	 */
	public boolean isXMLNode(Node node) throws XMLRecordDataException {
		SecureModule sd = new SecureModule(node);
		return (this.hashCode() == sd.hashCode())
				&& (type == null ? sd.type == null : sd.type != null
						&& getName().equalsIgnoreCase(sd.getName()));
	}

	public void setXMLRecord(Node node) throws XMLRecordDataException {
		NodeList nodeList = node.getChildNodes();
		// A node with no children is rejected before the loop starts.
		if (nodeList.getLength() <= 0) {
			throw new XMLRecordDataException("SecureModule",
					" Empty node was supplied " + node.toString());
		}
		try {
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i)
						.getNodeType())) {
					// Element names are matched ignoring case. A StoreBase element that appears
					// after the provider element overrides the derived value, while one that
					// appears before it is overwritten.
					String nv = Utils.nodeValue(nodeList.item(i));
					String nn = Utils.nodeName(nodeList.item(i));
					if (nn.equalsIgnoreCase(CryptOGAFormat.SEC_MODULE_TYPE))
						setType(SecureProviderType.getInstance(nv));
					else if (nn
							.equalsIgnoreCase(CryptOGAFormat.SEC_MODULE_PROVIDER))
						setProvider(SecureProviderName.getInstance(nv)
								.getProviderInstance());
					else
						addParameters(nn, nv);
				}
			}
		} catch (Exception e) {
			// Every failure, such as an unknown type or provider name, is rethrown as
			// XMLRecordDataException.
			throw new XMLRecordDataException("SecureModule", e.toString());
		}
	}

}
