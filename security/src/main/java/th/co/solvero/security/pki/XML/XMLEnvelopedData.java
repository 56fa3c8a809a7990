/*
 * Holds an XML DOM document in the same way as XMLData: parsed from a stream, bytes or file, or
 * passed in directly, then serialized with a default identity Transformer. Because it extends
 * RawEnvelopedData, it can be used wherever that type is expected. Every public constructor first
 * runs the no-arg one. That constructor initializes the Apache XML Security library once per JVM
 * and sets up a namespace-aware parser that refuses external entities and external DTDs.
 */
package th.co.solvero.security.pki.XML;

import org.apache.xml.security.Init;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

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

import th.co.solvero.security.pki.Packaging.RawEncryptedInfo;
import th.co.solvero.security.pki.Packaging.RawEnvelopedData;

public class XMLEnvelopedData extends RawEnvelopedData {
	private Document doc;

	private DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	private Transformer transformer;

	public XMLEnvelopedData() {
		// Only the first construction initializes the library; later ones see isInitialized and
		// skip it.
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

	public XMLEnvelopedData(Document doc) {
		this();
		this.doc = doc;
	}

	public XMLEnvelopedData(InputStream in) throws ParserConfigurationException,
			IOException, SAXException {
		this();
		// The builder uses the parser features from the no-arg constructor, because this() ran
		// first.
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(in);
		// The stream is closed only once parsing has succeeded.
		in.close();
	}

	public XMLEnvelopedData(byte[] data)
			throws ParserConfigurationException, IOException, SAXException {
		this(new ByteArrayInputStream(data));
	}

	public XMLEnvelopedData(String fileName) throws ParserConfigurationException,
			IOException, SAXException {
		// The stream constructor closes this file stream after parsing.
		this(new FileInputStream(fileName));
	}

	@Override
	public Iterator getRecipients() {
		return null;
	}

	public Document getDocument() {
		return doc;
	}

	public void getEncode(OutputStream out) {
		try {
			// Transformer failures become IllegalArgumentException carrying only the original
			// message.
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public byte[] getEncode() {
		// Buffers the stream variant's output in memory and returns it as bytes.
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		getEncode(buff);
		return buff.toByteArray();
	}

	XMLEnvelopedData(RawEncryptedInfo encryptedData) {
	}
	
	
}
