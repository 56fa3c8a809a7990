/*
 * Wraps a SigningTime element that holds a GeneralizedTime value. It can build that element in a
 * new document from a Calendar, find it inside a signature, and read the stored time back in a
 * display form. The stored text follows TIME_FORMAT. getTime parses that text and reformats it
 * with DATE_FORMAT, and getDate parses the display string again. All of these steps use the
 * formatters' default time zone.
 */
package th.co.solvero.security.pki.XML;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSigningTime extends DOMStructure {
	/**
	 * Stored text layout: fourteen digits for year, month, day, hour, minute and second, followed
	 * by a numeric zone offset such as +0700.
	 */
	public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmssZ");

	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");

	/**
	 * When set, getTimeStampeNode and getNode print the element to standard output, and any
	 * printing error is ignored.
	 */
	public static boolean trace = false;

	public XMLSigningTime(Node node) {
		super(node);
	}

	/**
	 * Wraps the same node as dom without checking its name.
	 */
	public static XMLSigningTime getInstance(DOMStructure dom) {
		return new XMLSigningTime(dom.getNode());
	}
	
	/**
	 * Returns the first SigningTime in SIGNINGTIME_NAMESPACE below node, or null when none exists;
	 * node must be an Element.
	 */
	public static Node getTimeStampeNode(Node node) {
		NodeList nl = ((Element) node). getElementsByTagNameNS(
				XMLSecureReference.SIGNINGTIME_NAMESPACE, 
				XMLSecureReference.SIGNINGTIME_ELEMENT_NAME);
		if(trace) {
			try {
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer ts = tf.newTransformer();
				ts.setOutputProperty(OutputKeys.INDENT, "yes");

				System.out.println("Time stamp element");
				ts.transform(new DOMSource(nl.item(0)), new StreamResult(System.out));
			} catch(Exception e) {
				
			}
		}
		return nl.item(0);
	}

	public String getTime() throws ParseException {
		Node node = getNode();

		// Test first child
		Node valueNode = node.getFirstChild();
		if(valueNode==null) {
			
			NodeList nl = ((Element) node).getElementsByTagNameNS(
					XMLSecureReference.SIGNINGTIME_NAMESPACE, XMLSecureReference.GENERALIZEDTIME_VALUE_NAME);
			
			if(nl==null) {
				nl = ((Element) node).getElementsByTagName(XMLSecureReference.GENERALIZEDTIME_VALUE_NAME);
			}
			
			if(nl!=null) {
				String gTime = nl.item(0).getFirstChild().getNodeValue();
				if(gTime!=null) {
					return DATE_FORMAT.format(TIME_FORMAT.parse(gTime));
				}
			}
		} else { 
			// Skip whitespace-only text left by indentation
			Node next = valueNode;
			// Leading whitespace-only text nodes, such as indentation before a GeneralizedTime
			// child, are skipped; if every child is blank, valueNode stays on the first blank node
			// and parsing that whitespace throws ParseException.
			while(next!=null && next.getNodeType()==Node.TEXT_NODE
					&& next.getNodeValue().trim().length()==0) {
				next = next.getNextSibling();
			}
			if(next!=null) {
				valueNode = next;
			}
			// A first non-blank child that is neither text nor an element, such as a comment,
			// gives an empty result.
			if(valueNode.getNodeType()==Node.TEXT_NODE) {
				// Text placed directly inside SigningTime is parsed as it is, with no trimming.
				String gTime = valueNode.getNodeValue();
				if(gTime!=null) {
					return DATE_FORMAT.format(TIME_FORMAT.parse(gTime));
				}
			} else if(valueNode.getNodeType()==Node.ELEMENT_NODE) {
				// The layout getInstance builds ends up here: the GeneralizedTime child's text,
				// fourteen digits plus an offset, is parsed with TIME_FORMAT and rewritten as
				// MM/dd/yyyy HH:mm:ss.
				String gTime = valueNode.getTextContent();
				if(gTime!=null) {
					return DATE_FORMAT.format(TIME_FORMAT.parse(gTime));
				}
			}
		}
		
		return "";
	}

	public Date getDate() throws ParseException {
		// An empty getTime result gives null; otherwise the display string is parsed back, so
		// precision is limited to whole seconds.
		String t = getTime();
		if (!t.equals("")) {
			return DATE_FORMAT.parse(t);
		}
		return null;
	}

	/**
	 * Builds a SigningTime element with one GeneralizedTime child in a new document; with
	 * reqPrefix, both elements get the dsigtime prefix.
	 */
	public static XMLSigningTime getInstance(Calendar date, boolean reqPrefix)
			throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Document
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document doc = db.newDocument();
		doc.setXmlStandalone(false);

		Element signingTime = doc.createElementNS(XMLSecureReference.SIGNINGTIME_NAMESPACE,
				XMLSecureReference.SIGNINGTIME_ELEMENT_NAME);

		// Set prefix
		if(reqPrefix) {
			signingTime.setPrefix(XMLSecureReference.SIGNINGTIME_PREFIX);
		}

		Element timeNode = doc.createElementNS(XMLSecureReference.SIGNINGTIME_NAMESPACE,
				XMLSecureReference.GENERALIZEDTIME_VALUE_NAME);

		// Set prefix
		if(reqPrefix) {
			timeNode.setPrefix(XMLSecureReference.SIGNINGTIME_PREFIX);
		}

		// Set GeneralizedTime
		timeNode.appendChild(doc.createTextNode(TIME_FORMAT.format(date
				.getTime())));
		signingTime.appendChild(timeNode);

		doc.appendChild(signingTime);
		doc.normalizeDocument();
		return new XMLSigningTime(signingTime);
	}

	@Override
	public boolean isFeatureSupported(String arg0) {
		return super.isFeatureSupported(arg0);
	}

	@Override
	public Node getNode() {
		// getTime reads the element through this override, so with trace on, every getTime call
		// also prints the element.
		Node node = super.getNode();

		if(trace) {
			try {
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer ts = tf.newTransformer();
				ts.setOutputProperty(OutputKeys.INDENT, "yes");

				System.out.println("Time stamp element");
				ts.transform(new DOMSource(node), new StreamResult(System.out));
			} catch(Exception e) {
				
			}
		}
		return node;
	}

	

	
}
