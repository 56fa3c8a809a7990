/*
 * Wraps a DOM element named SignedProperties, which carries a Target attribute and an optional Id.
 * The element comes either from an existing tree or from getInstance, which builds it as the root
 * of a new document. findNode returns the first such element found below a given element.
 */
package th.co.solvero.security.pki.XML;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * XAdES Signed Properties
 */
public class XAdES_SignedProperties extends DOMStructure {

	public static String XMLNS = XMLSecureReference.XAdES_NAMESPACE_URI;

	public static String ELEMENT_NAME = "SignedProperties";

	private String target = "";

	/**
	 * Uses the same name rule as the other wrappers: the full node name, prefix included, compared
	 * ignoring case.
	 */
	public XAdES_SignedProperties(Node node) {
		super(node);
		if (node instanceof Element) {
			Element sp = (Element) node;
			if (!ELEMENT_NAME.equalsIgnoreCase(sp.getNodeName()))
				throw new IllegalArgumentException(
						"Element name must be SignedProperties");
			String target = sp.getAttribute("Target");
			if (target == null) {
				throw new IllegalArgumentException(
						"Element must specific target");
			}

		} else {
			throw new IllegalArgumentException(
					"The supplied XML Node is not element node");
		}
	}

	/**
	 * The document is built before target is checked, but a null target throws
	 * IllegalArgumentException before any attribute or child is attached, so nothing is returned
	 * half-built.
	 */
	public static XAdES_SignedProperties getInstance(boolean reqPrefix,
			String target, String id) throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Document
		DocumentBuilder db = dbf.newDocumentBuilder();

		// Normal SignedProperties
		Document doc = db.newDocument();
		doc.setXmlStandalone(false);
		Element element = doc.createElementNS(XMLNS, ELEMENT_NAME);

		if (target == null) {
			throw new IllegalArgumentException("The operation fail while"
					+ " create the SignedProperties, any require Target of element was not supplied.");
		}
		// Target and Id are set as plain attributes with no namespace.
		element.setAttribute("Target", target);

		// Id is optional; with a null id the element carries Target alone.
		if (id != null) {
			element.setAttribute("Id", id);
		}

		doc.appendChild(element);
		doc.normalizeDocument();
		return new XAdES_SignedProperties(element);

	}

	/**
	 * Returns the first SignedProperties in XMLNS below node in document order, or null when none
	 * is found; node must be an Element.
	 */
	public static Node findNode(Node node) {
		NodeList nl = ((Element) node).getElementsByTagNameNS(XMLNS,
				ELEMENT_NAME);
		return nl.item(0);
	}
}
