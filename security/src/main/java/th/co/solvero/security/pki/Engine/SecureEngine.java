/*
 * Holds one slot per SecureProviderType, where slot i belongs to the i-th entry of
 * SecureProviderType.getList(). Each slot holds that type's SecureModule, or null until one is
 * set. An engine is filled either from a Provider, taking every type it supports, or from an XML
 * node with one module per child element. addModule places each module by its type's index, and
 * the getters look slots up through the same index. installAllProvider registers provider
 * instances with java.security.Security, and getXMLNode writes the slots back out in index order.
 */
package th.co.solvero.security.pki.Engine;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * Secure Provider Conteiner which will be used with CryptOGA's security
 * implementations.
 */
public class SecureEngine extends ArrayList implements XMLRecord {

	/**
	 * list of Secure Providers.
	 * 
	 * @see th.co.solvero.security.pki.Engine.SecureProviderType
	 */
	private List idx;

	/** Fills one empty slot per provider type. */
	private SecureEngine() {
		// The loop appends one null per type, so the list length equals idx.size(). For example,
		// three types give [null, null, null], which addModule later replaces by position.
		super();
		idx = SecureProviderType.getList();
		for (int i = 0; i < idx.size(); i++) {
			if (this.size() < idx.size())
				this.add(null);
		}
	}

	/**
	 * The empty slots must exist before setProvider runs, because addModule replaces a slot by
	 * index.
	 */
	public SecureEngine(Provider provider) {
		this();
		setProvider(provider);
	}

	/** Uses the provider for every type it supports. */
	public void setProvider(Provider provider) {
		// When the provider does not support a type, the exception is swallowed and that slot
		// keeps its previous value, which is null for a new engine.
		for (int i = 0; i < idx.size(); i++) {
			try {
				addModule((SecureProviderType) idx.get(i), provider);
			} catch (SecureProviderTypeNotSupportException e) {
			}
		}
	}

	/**
	 * Unlike the one-argument form, this reports an unsupported type to the caller.
	 */
	public void setProvider(SecureProviderType type, Provider provider)
			throws SecureProviderTypeNotSupportException {
		addModule(type, provider);
	}

	public void addModule(SecureProviderType type, Provider provider)
			throws SecureProviderTypeNotSupportException {
		// Looks up the provider's name in SecureProviderName and asks it to build the module for
		// this type, so provider must not be null.
		addModule(SecureProviderName.getInstance(provider.getName())
				.getSecureModule(type));
	}

	/** Replaces the module held at the slot of its type. */
	public void addModule(SecureModule module) throws SecureProviderTypeNotSupportException {
		// Removing and then adding at the same index p keeps the list length and the other slots'
		// positions unchanged. A type missing from idx gives -1 and an exception carrying the
		// module's name.
		int p = idx.indexOf(module.getType());
		if (p > -1) {
			this.remove(p);
			this.add(p, module);
		} else {
			throw new SecureProviderTypeNotSupportException(module.getName());
		}
	}

	/**
	 * Creates the empty slots first, then fills them from the node's child elements.
	 */
	public SecureEngine(Node node) throws XMLRecordDataException {
		this();
		setXMLRecord(node);
	}

	/**
	 * retrive current security provider for the specific type.
	 */
	public Provider getProvider(SecureProviderType pType) {
		// A type not in idx gives index -1, so ArrayList.get throws. A slot that is still null
		// fails when getProvider is called on it.
		return ((SecureModule) get(idx.indexOf(pType))).getProvider();
	}

	/** retrive provider module for the specific type. */
	public SecureModule getSecureModule(SecureProviderType pType) {
		// Uses the same lookup as getProvider but returns a null slot as it is.
		return (SecureModule) get(idx.indexOf(pType));
	}

	public String toString() {
		return null;
	}

	/**
	 * Inserts a provider only when its name is not yet installed and it supports the current OS.
	 * Each one goes to position 1, which pushes earlier insertions down, so later list entries end
	 * up ahead of earlier ones.
	 */
	public static void installAllProvider() throws SecureProviderException {
		List prds = SecureProviderName.getList();
		SecureProviderName prdName;
		for (int i = 0; i < prds.size(); i++) {
			prdName = (SecureProviderName) prds.get(i);
			if (!SecureProviderName.findProviderName(prdName.getName())
					&& prdName.isSupportOS()) {
				Security.insertProviderAt(prdName
						.getProviderInstance(), 1);
			}
		}
	}

	/**
	 * Only element children become modules, each placed by its type, so a later element of the
	 * same type replaces an earlier one. Any failure, including an unsupported type, is rethrown
	 * as XMLRecordDataException.
	 */
	public void setXMLRecord(Node node) throws XMLRecordDataException {
		NodeList nodeList = node.getChildNodes();
		try {
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i)
						.getNodeType())) {
					Utils.nodeValue(nodeList.item(i));
					Utils.nodeName(nodeList.item(i));
					addModule(new SecureModule(nodeList.item(i)));
				}
			}
		} catch (Exception e) {
			throw new XMLRecordDataException("SecureEngine", e.toString());
		}
	}

	/**
	 * Appends one child per slot, in idx order. A slot that is still null makes the call fail, and
	 * that failure is reported as XMLNodeConversionException.
	 */
	public Node getXMLNode(Document doc) throws XMLNodeConversionException {
		Node node = doc.createElement(CryptOGAFormat.SEC_ENGINE);
		try {
			for (int i = 0; i < idx.size(); i++) {
				node.appendChild(((SecureModule) this.get(i)).getXMLNode(doc));
			}
		} catch (Exception e) {
			throw new XMLNodeConversionException(toString(),
					CryptOGAFormat.SEC_ENGINE, e.toString());
		}
		return (Node) node;
	}

	public String getParentElementName() {
		return CryptOGAFormat.SEC_ENGIN_PARENT;
	}

	public String getElementName() {
		return CryptOGAFormat.SEC_ENGINE;
	}

	/**
	 * Parses the node into a new engine and compares hash codes. The hash code comes from the list
	 * elements, taken in slot order.
	 */
	public boolean isXMLNode(Node node) throws XMLRecordDataException {
		SecureEngine se = new SecureEngine(node);
		return (this.hashCode() == se.hashCode());
	}

}
