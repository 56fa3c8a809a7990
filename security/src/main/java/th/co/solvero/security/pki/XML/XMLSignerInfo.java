/*
 * Holds a signer record built from one validated XML signature. The certificate, signature bytes
 * and algorithm are stored through the RawSignerInfo setters. The signing time string and the
 * Signature DOM node are kept here, and getText serializes that node as indented XML without a
 * declaration.
 */
package th.co.solvero.security.pki.XML;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Packaging.RawSignerInfo;

public class XMLSignerInfo extends RawSignerInfo {

	private Node signatureNode;

	private String signingTime = "";

	public XMLSignerInfo(CertProfile signer, byte[] signature,
			String algoName, String signingTime, Node node) {
		setSignerCertificate(signer);
		setSignature(signature);
		// AlgorithmProfile receives the fixed first argument "NA" and, as the second, the
		// signature method URI read from SignedInfo.
		setAlgorithm(new AlgorithmProfile("NA", algoName));
		this.signingTime = signingTime;
		this.signatureNode = node;
	}

	@Override
	public String getText() {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer ts = tf.newTransformer();
			ts.setOutputProperty(OutputKeys.INDENT, "yes");
			ts.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			ts.transform(new DOMSource(signatureNode), new StreamResult(buff));
			return buff.toString();
		} catch (Exception e) {
			// Any serialization failure returns an empty string instead of propagating.
			return "";
		}
	}

	@Override
	public String getSigningTime() {
		return signingTime;
	}

	
	
	XMLSignerInfo() {
	}

	public XMLSignerInfo(byte[] signature, AlgorithmProfile algo, CertProfile signer,
			Node node) {
		super(signature, algo, signer);
	}
}
