/*
 * Holds an XML DOM document that is parsed from a stream, byte array or file, or passed in
 * directly, and writes it back out with a default identity Transformer. Every other constructor
 * first runs the no-arg one. That constructor initializes the Apache XML Security library once and
 * prepares a namespace-aware parser that does not load external entities or external DTDs.
 */
package th.co.solvero.security.pki.XML;

import org.apache.xml.security.Init;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLData {
	private Document doc;

	private DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	private Transformer transformer;

	public XMLData() {
		// The guard means only the first instance in the JVM runs library initialization; later
		// instances skip it.
		if (!Init.isInitialized()) {
			Init.init();
		}
		try {
			dbf.setNamespaceAware(true);
			// Block external entities and DTDs when parsing input
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			TransformerFactory tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
		} catch (Exception e) {
			throw new NullPointerException("Cannot initialize XML Security System ");
		}
	}

	public XMLData(Document doc) {
		this();
		this.doc = doc;
	}

	public XMLData(InputStream in) throws ParserConfigurationException,
			IOException, SAXException {
		this();
		// newDocumentBuilder picks up the features set in the no-arg constructor, because this()
		// has already run.
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(in);
		// The stream is closed only after a successful parse.
		in.close();
	}

	public XMLData(byte[] data)
			throws ParserConfigurationException, IOException, SAXException {
		this(new ByteArrayInputStream(data));
	}

	public XMLData(String fileName) throws ParserConfigurationException,
			IOException, SAXException {
		// The file stream is closed by the stream constructor once parsing finishes.
		this(new FileInputStream(fileName));
	}

	public Document getDocument() {
		return doc;
	}

	public void getEncode(OutputStream out) {
		try {
			// No output properties are set, so the document is written with the identity
			// transform's defaults; transform errors become IllegalArgumentException carrying only
			// the message.
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public byte[] getEncode() {
		// Collects in memory whatever the stream variant writes.
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		getEncode(buff);
		return buff.toByteArray();
	}
	
}
