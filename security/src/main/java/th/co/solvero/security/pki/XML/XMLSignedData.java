/*
 * Adapts the RawSignedData abstraction to a DOM document that carries XML signatures. Construction
 * parses or wraps the document and creates a DOM XMLSignatureFactory from a provider class chosen
 * by the jsr105Provider system property. getSigners finds every dsig Signature element and
 * validates each one with certificates picked by X509KeySelector. Each valid signature becomes an
 * XMLSignerInfo holding its certificate, signature value, algorithm URI and optional signing time.
 * setData replaces the document and getData serializes it, while the other overridden
 * RawSignedData operations throw IllegalArgumentException.
 */
package th.co.solvero.security.pki.XML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Packaging.RawContentInfo;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.RawSignerInfo;
import th.co.solvero.security.pki.Packaging.SecurePackageVerifyFailException;
import th.co.solvero.security.pki.Packaging.X509KeySelector;

public class XMLSignedData extends RawSignedData implements XMLSecureReference {

	private Document doc;

	private DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
	/**
	 * Created once per instance in the constructor and reused to unmarshal every Signature element
	 * that getSigners finds.
	 */
	private XMLSignatureFactory xMLSignatureFactory ;
	
	private Transformer transformer;

	public XMLSignedData() {
		dbf.setNamespaceAware(true);
		
		// jsr105Provider
		String providerName = System.getProperty("jsr105Provider",
				XMLDSIGN_PROVICER_CLASS);   
	
		// The jsr105Provider system property overrides the default class name; the named class
		// must be a Provider subclass with an accessible no-arg constructor, because it is
		// instantiated reflectively.
		try {
			// Block external entities and DTDs when parsing input
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// A missing class, a class that is not a Provider, or a provider with no DOM signature
			// factory each fail at this point or the next call and end in the catch.
			Provider jsr105Provider = (Provider) Class.forName(providerName).newInstance();
			
			xMLSignatureFactory = XMLSignatureFactory.getInstance("DOM", jsr105Provider);
			
			TransformerFactory tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
		} catch (Exception e) {
			throw new NullPointerException("Cannot find secure provider name "
					+ providerName);
		}
	}

	public XMLSignedData(Document doc) {
		this();
		this.doc = doc;
	}

	/**
	 * Stores the same Document reference that XMLData holds, so changes made through either object
	 * are visible to both.
	 */
	public XMLSignedData(XMLData data) {
		this(data.getDocument());
	}

	public XMLSignedData(InputStream in)
			throws ParserConfigurationException, IOException, SAXException {
		this();
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(in);
		// The stream is closed only after a successful parse.
		in.close();
	}

	public XMLSignedData(byte[] data)
			throws ParserConfigurationException, IOException, SAXException {
		this(new ByteArrayInputStream(data));
	}

	public XMLSignedData(String fileName)
			throws ParserConfigurationException, IOException, SAXException {
		this(new FileInputStream(fileName));
	}

	public Document getDocument() {
		return doc;
	}

	@Override
	public void addDigestAlgo(AlgorithmProfile dgsAlg) {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

	@Override
	public void addSigner(RawSignerInfo signer) {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

	@Override
	public RawContentInfo getContentInfo() {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

	@Override
	public byte[] getCRLs() {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

	@Override
	public byte[] getData() {
		// Creates a new identity Transformer on each call; both configuration and transform errors
		// surface as IllegalArgumentException.
		try {
			ByteArrayOutputStream buff = new ByteArrayOutputStream();

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer ts = tf.newTransformer();
			
			ts.transform(new DOMSource(doc), new StreamResult(buff));
			
			return buff.toByteArray();
		} catch (TransformerConfigurationException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	@Override
	public Iterator getDigestAlgos() {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

	@Override
	public RawSignerInfo getSignerInfo(CertProfile signerCert)
			throws SecurePackageVerifyFailException {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

	@Override
	public Iterator getSigners() {
		// One selector serves every signature in the loop, and getSignerCertificate is asked for a
		// signature's certificate only after validate succeeds.
		X509KeySelector keySelector = new X509KeySelector();
		
		XMLSignature signature;
		
		List signers = new ArrayList();
		X509Certificate xCert;
		
		if (doc != null) {
			// Searches the whole tree, so a dsig Signature at any depth is treated as a separate
			// signature.
			NodeList nl = doc.getElementsByTagNameNS(
					XMLDSIGN_NAMESPACE,
					XMLSIGNATURE_ELEMENT_NAME);
			
			// With no document, or no Signature element, the method returns null; when Signature
			// elements exist but all of them fail, it returns an empty iterator.
			if (nl.getLength() > 0) {
				
				for(int n=0;n<nl.getLength();n++) {
					try {
					DOMValidateContext vContext = new DOMValidateContext(keySelector, nl.item(n));
					
					signature = xMLSignatureFactory.unmarshalXMLSignature(vContext);
					// A signature that fails validation is skipped and does not appear among the
					// signers.
					if (!signature.validate(vContext)) {
						continue;
					}
					xCert = keySelector.getSignerCertificate(signature.getKeyInfo(), vContext);
					CertProfile  cert = new CertProfile(xCert);
					byte[] signatureValue = signature.getSignatureValue().getValue();
					String algorithmName = signature.getSignedInfo().getSignatureMethod().getAlgorithm(); 
						
					String signingTimeStr = ""; 
					// The signing time is looked up only inside this Signature element; when it is
					// absent, the signer gets an empty string.
					Node signingTimeNode = XMLSigningTime.getTimeStampeNode(nl.item(n));
					if(signingTimeNode!=null) {
						XMLSigningTime signingTime = new XMLSigningTime(signingTimeNode);
						signingTimeStr = signingTime.getTime();
					}
					// The Signature node is passed along so that XMLSignerInfo.getText can
					// serialize it later.
					XMLSignerInfo signer = new XMLSignerInfo(cert, signatureValue,
							algorithmName, signingTimeStr, nl.item(n));
					signers.add(signer);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				return signers.iterator();
			}
		}
		
		return null;
	}

	@Override
	public int getVersion() {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

	/**
	 * If parsing fails, IllegalArgumentException is thrown and the previous document is kept.
	 */
	@Override
	public void setData(byte[] data) {
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new ByteArrayInputStream(data));
		} catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
			
		}
		
	}

	@Override
	public void setVersion(int v) {
		throw new IllegalArgumentException(
				"Do not required this operation for XML-Security ");
	}

}
