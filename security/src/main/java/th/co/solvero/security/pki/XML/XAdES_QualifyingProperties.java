/*
 * Wraps a DOM element named QualifyingProperties, taken either from an existing tree or built as
 * the root of a new empty document. The constructor accepts only element nodes with that name.
 * findNode returns the first such element found below a given element.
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

public class XAdES_QualifyingProperties extends DOMStructure {

	public static String XMLNS = XMLSecureReference.XAdES_NAMESPACE_URI;

	public static String ELEMENT_NAME = "QualifyingProperties";

	/**
	 * Compares the full node name, prefix included, ignoring case, so a prefixed element name does
	 * not match ELEMENT_NAME.
	 */
	public XAdES_QualifyingProperties(Node node) {
		super(node);
		if (node instanceof Element) {
			Element sp = (Element) node;
			if (!ELEMENT_NAME.equalsIgnoreCase(sp.getNodeName()))
				throw new IllegalArgumentException(
						"Element name must be SignedProperties");

		} else {
			throw new IllegalArgumentException(
					"The supplied XML Node is not element node");
		}
	}

	/**
	 * Creates the element in XMLNS with no prefix as the only child of a new document, so the
	 * wrapped node belongs to that document.
	 */
	public static XAdES_QualifyingProperties getInstance(boolean reqPrefix)
			throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Document
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document doc = db.newDocument();
		doc.setXmlStandalone(false);
		Node element = doc.createElementNS(XMLNS, ELEMENT_NAME);

		doc.appendChild(element);
		doc.normalizeDocument();
		return new XAdES_QualifyingProperties(element);

	}

	/**
	 * Searches only the descendants, in document order, and returns null when none match; a node
	 * that is not an Element throws ClassCastException at the cast.
	 */
	public static Node findNode(Node node) {
		NodeList nl = ((Element) node).getElementsByTagNameNS(XMLNS,
				ELEMENT_NAME);
		return nl.item(0);
	}
}
