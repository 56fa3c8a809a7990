package th.co.solvero.security.pki.XML;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.EncryptionConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.KeyGenerateFailException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Packaging.RawEnvelopedData;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.SecurePackageCRLException;
import th.co.solvero.security.pki.Packaging.SecurePackageEncipherException;
import th.co.solvero.security.pki.Packaging.SecurePackageEncodingFailException;
import th.co.solvero.security.pki.Packaging.SecurePackageEnvelopeException;
import th.co.solvero.security.pki.Packaging.SecurePackageInvalidDataException;
import th.co.solvero.security.pki.Packaging.SecurePackageOpenEnvelopeException;
import th.co.solvero.security.pki.Packaging.SecurePackageSigningFailException;
import th.co.solvero.security.pki.Packaging.SecurePackageVerifyFailException;
import th.co.solvero.security.pki.Packaging.SecurePackager;
import th.co.solvero.security.pki.Packaging.X509KeySelector;
import th.co.solvero.security.pki.Utils;

/**
 * XMLSecurePackager for secure data package in XML format (XML digital
 * signature and XML encryption)<br>
 * The packager will protected digital envelopment only , do not support
 * encoding operations ; that is no encoding while data put in or get out.
 * <p>
 * The packager concentrate to digital signature and data encryption. Standard
 * process as follow:<br>
 * To create secure XML data , using signData or sign method , each call adds
 * one more signature to the data.<br>
 * To validate signature and verify signer is valid:<br>
 * 1. Do signatureVerify method with null certificate for default validation , or
 * optional signer's certificate to judgement signer by the producer not by CA<br>
 * 2. signerVerify method currently performs the same checks as
 * signatureVerify<br>
 * 
 */
public class XMLSecurePackager extends SecurePackager implements
		XMLSecureReference {
	/**
	 * XPath Filter 2.0 expression for the enclosing signature element
	 */
	public static String XPATH2_FILTER_STRING = "here()/ancestor::dsig:Signature";
	/**
	 * XPath filter expression which excludes signature elements
	 */
	public static String XPATH_FILTER_STRING = "not(ancestor-or-self::dsig:Signature)";
	/**
	 * This name is passed as the source of every packaging exception this class throws.
	 */
	private String packagerName = "XMLSecurePackager";
	/**
	 * One selector is shared by all verifications. It is passed to each DOMValidateContext and
	 * then asked for that signature's signer certificate.
	 */
	private X509KeySelector keySelector = new X509KeySelector();

	private XMLSignatureFactory xMLSignatureFactory;

	/**
	 * Create new XMLSecure Packager from SecureRoom
	 * 
	 * @param room
	 *            working room for packager
	 * @throws AlgorithmSupportException
	 * @throws EntryNotFoundException
	 * @throws SecureStoreException
	 */
	public XMLSecurePackager(Room room) throws AlgorithmSupportException,
			EntryNotFoundException, SecureStoreException {
		super(room.getSecureOperator());

		// The policy is applied before the signature provider is loaded. A policy failure
		// therefore stops construction before Security.addProvider changes JVM-wide state.
		applyPolicy(room);

		try {

			// Load JSR Provider for JSR 105

			String providerName = System.getProperty("jsr105Provider",
					"org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI");
			// The provider class can be replaced with the jsr105Provider system property.
			// newInstance needs a public no-argument constructor.
			Provider jsr105Provider = (Provider) Class.forName(providerName)
					.newInstance();
			// Security.addProvider is JVM-wide and does nothing when a provider of the same name
			// is already installed, so repeated construction adds it only once.
			Security.addProvider(jsr105Provider);
			// The factory is bound to this provider instance, not to whichever provider the JVM
			// would choose for "DOM".
			this.xMLSignatureFactory = XMLSignatureFactory.getInstance("DOM",
					jsr105Provider);
			
			// check if Init structure is initialized ?
			if(!Init.isInitialized()){
				Init.init();
			}

		} catch (Exception ex) {
			// Any failure (missing class, wrong type or unsupported mechanism) is wrapped with its
			// text only, not as a cause.
			throw new SecureStoreException(
					"Can not initial XMLSecurePackager, " + ex.toString());
		}

	}

	/**
	 * The two triple DES XML Encryption URIs are mapped to the JCA name DESede before the lookup,
	 * ignoring case. Every other name, including other URIs, passes through unchanged. algoName
	 * must not be null.
	 */
	public AlgorithmProfile getEncryptionAlgorithm(String algoName)
			throws AlgorithmSupportException {
		String algo = algoName;
		if (algoName.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#tripledes-cbc")) {
			algo = "DESede";
		}
		if (algoName.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#kw-tripledes")) {
			algo = "DESede";
		}

		return super.getEncryptionAlgorithm(algo);
	}

	/**
	 * Original data is based on specific characterset (UTF8), no encoding
	 * process
	 * 
	 * @param data
	 *            input data
	 * @return return original data without any encoding (return input data)
	 */
	@Override
	public byte[] decodeData(byte[] data) {
		return data;
	}

	/**
	 * Original data is based on specific characterset (UTF8), no encoding
	 * process
	 * 
	 * @param data
	 *            input data
	 * @return return original data without any encoding (return input data)
	 */
	@Override
	public byte[] encodeData(byte[] data) {
		return data;
	}

	@Override
	public void exportSignedData(RawSignedData signedData, OutputStream out)
			throws SecurePackageInvalidDataException {

		try {
			// An IOException becomes an unchecked IllegalArgumentException without the original
			// cause. out is not closed.
			out.write(getData(signedData));
		} catch (IOException ex) {
			throw new IllegalArgumentException("Output stream is not work");
		}
	}

	/**
	 * Do nothing , return supplied data (original).
	 * 
	 * @param signedData
	 *            signed data in XML format
	 * @return input data
	 */
	@Override
	public byte[] exportSignedData(RawSignedData signedData)
			throws SecurePackageInvalidDataException {
		return getData(signedData);
	}

	/**
	 * Do nothing , supplied data (original)
	 * 
	 * @param contentInfo
	 *            original data to output stream
	 */
	public void getData(byte[] contentInfo, OutputStream out)
			throws SecurePackageInvalidDataException {
		try {
			out.write(contentInfo);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Output stream is not work");
		}

	}

	/**
	 * Do nothing , return supplied data (original)
	 * 
	 * @param contentInfo
	 *            original data
	 */
	public byte[] getData(byte[] contentInfo)
			throws SecurePackageInvalidDataException {
		return contentInfo;
	}

	public void getData(RawSignedData signedData, OutputStream out)
			throws SecurePackageInvalidDataException {
		try {
			out.write(getData(signedData));
		} catch (IOException ex) {
			throw new IllegalArgumentException("Output stream is not work");
		}
	}

	@Override
	public byte[] getData(RawSignedData signedData)
			throws SecurePackageInvalidDataException {
		// The bytes come from the signed data object itself; this packager does not re-serialize
		// the document.
		return signedData.getData();
	}

	/**
	 * Import XML signed data format just read with DOM document without any
	 * processing
	 * 
	 * @param bytes
	 *            Signed data in XML format
	 * @return created new Signed data object
	 */
	@Override
	public RawSignedData importSignedData(byte[] bytes)
			throws SecurePackageEncodingFailException {

		try {
			// A failure from the stream overload arrives already wrapped in
			// SecurePackageEncodingFailException and is wrapped once more here.
			return importSignedData(new ByteArrayInputStream(bytes));
		} catch (Exception ex) {
			throw new SecurePackageEncodingFailException(packagerName, ex);
		}
	}

	/**
	 * Import XML signed data format just read with DOM document without any
	 * processing
	 * 
	 * @param in
	 *            Input stream of signed data in XML format
	 * @return created new Signed data object
	 */
	@Override
	public RawSignedData importSignedData(InputStream in)
			throws SecurePackageEncodingFailException {
		try {
			return new XMLSignedData(in);
		} catch (Exception ex) {
			throw new SecurePackageEncodingFailException(packagerName, ex);
		}
	}

	/**
	 * Create signed data with input data and use default signer to sign.
	 * <p>
	 * See
	 * {@link #sign(RawSignedData signedData, CertProfile signerCert) sign}
	 * method
	 * 
	 * @param data
	 *            original XML document data
	 */
	@Override
	public RawSignedData signData(byte[] data) throws AlgorithmSupportException,
			SecureStoreFindingFailException, SecurePackageSigningFailException {
		try {
			// The input is parsed through XMLData, so the external entity and DTD settings apply
			// before anything is signed.
			XMLSignedData signedData = new XMLSignedData(new XMLData(data));
			sign(signedData);
			return signedData;
		} catch (SAXException ex) {
			throw new SecurePackageSigningFailException(
					packagerName,
					"Error while read XML data, XML Data may not well form please check xml data,  "
							+ ex.toString());
		} catch (ParserConfigurationException ex) {
			throw new SecurePackageSigningFailException(packagerName,
					"Error while read XML data, " + ex.toString());
		} catch (IOException ex) {
			throw new SecurePackageSigningFailException(packagerName,
					"I/O Error while read XML data, " + ex.toString());
		}
	}

	/**
	 * Apply signature with supplied signer's certificate entry , create XML
	 * Signature with RSA/SHA256 algorithm and the signer's certificate in the
	 * X509Data sub element of KeyInfo
	 * <p>
	 * If signer's certificate is null , the method used default certificate
	 * 
	 * @param signedData
	 *            the data to sign
	 * @param signerCert
	 *            the certificate of signer
	 */
	@Override
	public void sign(RawSignedData signedData, CertProfile signerCert)
			throws AlgorithmSupportException, SecureStoreFindingFailException,
			SecurePackageSigningFailException {

		// Only XMLSignedData carries a DOM document to insert the signature into. Other types are
		// rejected before any certificate or key is looked up.
		if (!(signedData instanceof XMLSignedData)) {
			throw new SecurePackageSigningFailException(packagerName,
					"Supplied SignedData is not XML data");
		}

		try {
			
			if(signerCert==null){
				try{
					// A null certificate means the store's default one. Failing to obtain it is
					// reported as a signing failure.
					signerCert = this.getDefaultCertificate();
				}catch(SecureStoreException ex){
					throw new SecurePackageSigningFailException(packagerName,
							"Can't get signer's certificate,"+ex.getMessage());
				}
			}
			
			boolean reqPrefix =false;

			XMLSignedData xSignedData = (XMLSignedData) signedData;

			// find algorithm id for hearder's sign

			AlgorithmProfile sgnAlg = cTaker.getSigningAlgo();

			
			AlgorithmProfile macAlg = this.macAlgoSet.findByName(sgnAlg
					.getMessageDigestAlgorithmName());

			// The digest is fixed to SHA-256 for both references, whatever signing algorithm the
			// room is set to.
			String digestAlgoName= DigestMethod.SHA256;
			
			DigestMethod digestMethod =xMLSignatureFactory.newDigestMethod(digestAlgoName, null);
			
			NodeList nl = xSignedData.getDocument().getElementsByTagNameNS(
					XMLSignature.XMLNS, "Signature");

			// Ids are numbered from the Signature elements already present. With two present, this
			// call uses "3", giving DSIG3 and TIMESTAMP3.
			String signID = (nl.getLength() + 1) + "";
			String signatureID = "DSIG" + signID;

			// transformer to remove signature field from content ( for multiple
			// signature offset

			Transform envTransformer = xMLSignatureFactory.newTransform(
					Transform.ENVELOPED,(TransformParameterSpec) null);
			
			

			// Create XPATH transformers ; the XPath filter keeps every signature
			// out of the data reference, so a later signature leaves earlier ones valid
			
			// Define name space


			HashMap<String, String> map = new HashMap<String, String>();
			
			// This map binds the dsig prefix used in both XPath expressions to the XML Signature
			// namespace. Without it, dsig:Signature cannot be resolved.
			map.put("dsig", XMLSignature.XMLNS);
			
			XPathType xp2param1=null;
			TransformParameterSpec xp1param=null;
			
			if(reqPrefix){
				xp2param1= new XPathType(XPATH2_FILTER_STRING, XPathType.Filter.SUBTRACT);
				
				xp1param = new XPathFilterParameterSpec(XPATH_FILTER_STRING);
				
			}else{
			
				xp2param1= new XPathType(XPATH2_FILTER_STRING, XPathType.Filter.SUBTRACT,map);
				
				xp1param = new XPathFilterParameterSpec(XPATH_FILTER_STRING, map);

			}
			
			Transform xp1Transformer = xMLSignatureFactory.newTransform(
					"http://www.w3.org/TR/1999/REC-xpath-19991116",xp1param);

			List<XPathType> xp2pList = new ArrayList<XPathType>();

			xp2pList.add(xp2param1);
	
			XPathFilter2ParameterSpec xp2params = new XPathFilter2ParameterSpec(
					xp2pList);

			Transform xp2Transformer = xMLSignatureFactory.newTransform("http://www.w3.org/2002/06/xmldsig-filter2",
					xp2params);
			
			List<Transform> tmsList = new ArrayList<Transform>();

			// The enveloped transform runs first and removes the signature being created. The
			// XPath filter then works on what remains.
			tmsList.add(envTransformer);
			tmsList.add(xp1Transformer);

			// Create signature field

			Document doc = xSignedData.getDocument();
			

			String timeStampID = "TIMESTAMP" + signID;
			

			// The signing time is this JVM's clock at this moment. signatureVerify later reads it
			// back to check the signer certificate at that time.
			List<XMLStructure> timeStamp =  Collections.singletonList(XMLSigningTime.getInstance(Calendar.getInstance(),reqPrefix));
			
			// The target "#DSIGn" points at the signature itself. The id TIMESTAMPn is what
			// timeStampRef refers to.
			SignatureProperty timeStampProperty = xMLSignatureFactory
					.newSignatureProperty(timeStamp, "#" + signatureID,
							timeStampID);

			// Referencing the signing-time object puts it under the signature value, so changing
			// the time breaks the signature.
			Reference timeStampRef = xMLSignatureFactory.newReference(
					"#" + timeStampID, digestMethod,null, "http://www.w3.org/2000/09/xmldsig#SignatureProperties",
					null);
			
			SignatureProperties signProperties = xMLSignatureFactory
					.newSignatureProperties(
							Collections.singletonList(timeStampProperty), null);
			
			XMLObject dataObj = xMLSignatureFactory.newXMLObject(
					Collections.singletonList(signProperties), null, null,
					null);

			// The empty URI selects the whole document containing the signature, before the
			// transforms in tmsList are applied.
			Reference dataRef = xMLSignatureFactory.newReference("", digestMethod,tmsList, null,
							null);


			List<Reference> tbsRef = new ArrayList<Reference>();

			tbsRef.add(dataRef);
			tbsRef.add(timeStampRef);

			// Comments are kept when SignedInfo is canonicalized.
			CanonicalizationMethod canonicalizeMethod = xMLSignatureFactory.newCanonicalizationMethod(
					"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
					(C14NMethodParameterSpec) null);

			
			// RSA with SHA-256, so the signer's private key must be an RSA key.
			SignatureMethod signatureMethod =xMLSignatureFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null);
			
			SignedInfo signedInfo = xMLSignatureFactory.newSignedInfo(
					canonicalizeMethod, signatureMethod, tbsRef);

			// Create KeyInfo attribute

			KeyInfoFactory kif = xMLSignatureFactory.getKeyInfoFactory();
			// Only the signer certificate, without a chain, goes into KeyInfo. Verification reads
			// the signer back from there.
			X509Data x509Data = kif.newX509Data(Collections
					.singletonList(signerCert.getX509Cert()));
			KeyInfo keyInfo = kif.newKeyInfo(Collections
					.singletonList(x509Data));

			// Create the XMLSignature (but don't sign it yet)


			XMLSignature signature = xMLSignatureFactory.newXMLSignature(
					signedInfo, keyInfo,
					Collections.singletonList((XMLObject) dataObj),
					signatureID, null);


			// The Signature element is appended as the last child of the document element, which
			// is why the enveloped transform is needed.
			DOMSignContext signer = new DOMSignContext(sOper.getJCAPrivateKey(signerCert), doc.getDocumentElement());		
			// The key stays on the token, so only the room's own provider can sign with it.
			signer.setProperty("org.jcp.xml.dsig.internal.dom.SignatureProvider", cOper.getSecureProvider());
				
			if(reqPrefix){
				signer.setDefaultNamespacePrefix("dsig");
			}

			try {
				signature.sign(signer);
			} catch (Exception ex) {
				// Any failure inside sign, such as a provider that cannot use the key, is reported
				// with its message only.
				throw new SecurePackageSigningFailException(packagerName,
						"Signature signing fail," + ex.getMessage());
			}

		} catch (SecureStoreException ex) {
			throw new SecurePackageSigningFailException(packagerName,
					"DOM Signer initial fail," + ex.getMessage());
		} catch (ParserConfigurationException ex) {
			throw new SecurePackageSigningFailException(packagerName,
					"Timestamp create fail," + ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			throw new SecurePackageSigningFailException(packagerName,
					"Algorithm support error," + ex.getMessage());
		} catch (InvalidAlgorithmParameterException ex) {
			throw new SecurePackageSigningFailException(packagerName,
					"Algorithm initialization fail," + ex.getMessage());
		}

	}

	/**
	 * Apply signature with default signer's certificate entry
	 * 
	 * @param signedData
	 *            the data to sign
	 */
	public void sign(RawSignedData signedData)
			throws AlgorithmSupportException, SecureStoreFindingFailException,
			SecurePackageSigningFailException {
		sign(signedData, null);
	}

	/**
	 * Verify signature in the XML signed data with X509 signer's public key ,
	 * supplied signer's certificate entry to judgment the validation of
	 * signers.
	 * <p>
	 * If cert is null , the method will verify all signature in the data ,
	 * otherwise only signatures of the given subject are verified.
	 * 
	 * @param signedData
	 *            the data to verified signature
	 * @param cert
	 *            signer's certificate for judgement of validate signers
	 * @throws SecurePackageVerifyFailException
	 *             Can not verify signer or any signature is not validate.
	 * @throws SignatureException
	 */
	@Override
	public void signatureVerify(RawSignedData signedData, CertProfile cert)
			throws SecurePackageVerifyFailException, SignatureException {
		if (!(signedData instanceof XMLSignedData)) {
			throw new SecurePackageVerifyFailException(packagerName,
					"Supplied SignedData is not XML data format");
		}

		XMLSignedData xSignedData = (XMLSignedData) signedData;

		// doSgns counts fully valid signatures with a checked certificate. igSgns counts those
		// whose key could not be selected, and inSgns those that failed validation.
		int doSgns = 0, igSgns = 0, inSgns = 0;

		Document doc = xSignedData.getDocument();
		NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS,
				"Signature");

		// A document with no signature is an error, not an empty success.
		if (nl.getLength() == 0) {
			throw new SecurePackageVerifyFailException(packagerName,
					"There are no any XML signature in data.");
		}

		StringWriter sw = new StringWriter();

		traceInfo("XML Secure Packager start to validate " + nl.getLength()
				+ " signature");

		// The first MarshalException, XMLSignatureException or certificate failure ends the whole
		// check instead of moving to the next signature.
		for (int n = 0; n < nl.getLength(); n++) {

			boolean doo = false;

			try {
				DOMValidateContext vContext = new DOMValidateContext(keySelector,
						nl.item(n));

				XMLSignature signature = xMLSignatureFactory.unmarshalXMLSignature(vContext);

				X509Certificate xCert = keySelector.getSignerCertificate(
						signature.getKeyInfo(), vContext);

				// When cert is given, signatures of other subjects are skipped and counted in no
				// tally.
				if (cert == null) {
					doo = true;
				} else if (cert.isSubject(xCert.getSubjectX500Principal())) {
					doo = true;
				}

				if (doo) {
					traceInfo(" ===> Signature of "
							+ xCert.getSubjectDN().toString() + "");

					// Core validation checks the signature value and every reference together. On
					// failure, the code below checks them separately to build the report.
					if (signature.validate(vContext)) {

						// check signing time

						Calendar signCal = Calendar.getInstance();
						
						
						// signCal starts as the current time. Only a signing time that is present
						// and parses replaces it, so a signature without one is checked against
						// now.
						try{
							Node signingTimeNode =XMLSigningTime.getTimeStampeNode(nl.item(n));
							
							if(signingTimeNode!=null){
							
								XMLSigningTime signingTime = new XMLSigningTime(
										signingTimeNode);	
								
								Date d=XMLSigningTime.DATE_FORMAT.parse(signingTime.getTime());
								
								signCal.setTime(d);
							}
							
						}catch (ParseException ex) {
							traceInfo("\t Warning signing time can not parsed ,use system time for validatation.");
						}
						try {

							// The certificate is checked at signCal. Any failure aborts the whole
							// verification instead of counting as invalid.
							certificateVerify(xCert, signCal);
							doSgns++;
						} catch (Exception ex) {
							throw new SecurePackageVerifyFailException(
									packagerName,
									"Error while verify signer's certificate, "
											+ ex.toString());

						}
					} else {
						// A failed signature is counted and reported, and the loop continues with
						// the next one.
						inSgns++;

						// Without an Id attribute, the report names the signature by its position,
						// counting from 0.
						String sgnID = n + "";

						if (signature.getId() != null) {
							sgnID = signature.getId();
						}

						sw.write("\nSignature#" + sgnID
								+ " verification result: \n Signer's name:"
								+ Utils.getFriendlyName(xCert));

						// Signature validation fail.

						System.out.println("\t Verify Sub Signature-->"
								+ Utils.getWacthTime());

						// The signature value is checked on its own, apart from the reference
						// digests, so the report shows which part failed.
						boolean sv = signature.getSignatureValue().validate(
								vContext);

						if (sv) {
							sw.write("\n\t Signature value is validate ");

							// proof data

							@SuppressWarnings("rawtypes")
							Iterator itr = signature.getSignedInfo()
									.getReferences().iterator();

							int r = 0;
							
							System.out.println("\t Verify Document Alter-->"
									+ Utils.getWacthTime());
							
							while (itr.hasNext()) {
								Reference tRef = (Reference) itr.next();

								if (tRef.validate(vContext)) {
									sw.write("\n\t Reference data#" + r + " "
											+ tRef.getURI() + " is validate ");
								} else {
									sw.write("\n\t Reference data#" + r + " "
											+ tRef.getURI()
											+ " is not validate ");
								}

								r++;
							}
						} else {
							sw.write("\n Signature value not validate ");
						}

						traceInfo(sw.toString());

					}
				}
			} catch (KeySelectorException ex) {
				// A signature whose key cannot be selected counts as ignored, and the loop goes
				// on.
				igSgns++;
			} catch (MarshalException ex) {
				throw new SecurePackageVerifyFailException(packagerName,
						" Error while verify signature value, "
								+ ex.getMessage());
			} catch (XMLSignatureException ex) {
				throw new SecurePackageVerifyFailException(packagerName,
						" Error while verify signature value, "
								+ ex.getMessage());
			}

			traceInfo("XML Secure Packager finished validatation ");
		}

		// At least one signature must pass both validation and the certificate check.
		if (doSgns == 0) {
			throw new SecurePackageVerifyFailException(
					packagerName,
					"There are no any validate signature, ignore bad signature "
							+ igSgns + ", invalidate " + inSgns + "\n"
							+ sw.toString());
		}

		// Any ignored or invalid signature fails the call even when others passed. For example,
		// two valid and one invalid still throws.
		if (inSgns + igSgns > 0) {
			throw new SecurePackageVerifyFailException(
					packagerName,
					"There are any signature is not validate, ignore bad "
							+ igSgns + " signature, an invalidate " + inSgns
							+ " signature\n" + sw.toString());
		}

	}

	@Override
	public void signerVerify(RawSignedData signedData, CertProfile cert)
			throws SecurePackageVerifyFailException, SecurePackageCRLException,
			SignatureException {

		signatureVerify(signedData, cert);

	}

	/**
	 * Envelope XML data for the recipient
	 * 
	 * @param data
	 *            XML Data
	 * @param recipient
	 *            recipient's certificate
	 * @return enveloped XML data
	 * @throws SecurePackageEnvelopeException
	 * @throws SecurePackageEncipherException
	 */
	@Override
	public RawEnvelopedData envelopeData(byte[] data, CertProfile recipient)
			throws SecurePackageEnvelopeException,
			SecurePackageEncipherException {
		// recipient must not be null, since its certificate subject is read before anything else.
		traceInfo("XML Secure Packager Start to envelope data to "
				+ recipient.getX509Cert().getSubjectDN().getName());

		// The data is encrypted with triple DES in CBC mode, and its key is wrapped with RSA
		// PKCS#1 v1.5.
		String encAlgoUri = XMLCipher.TRIPLEDES;
		SecretKey encryptionKey;

		// Generate Data encryption key

		try {

			AlgorithmProfile encAlgo = sOper
					.getSupportAlgorithm().getEncryptionAlgorithm()
					.findByName("DESede");

			// A fresh DESede data key is generated on every call.
			encryptionKey = cOper.genSecretKey(encAlgo, null);

		} catch (KeyGenerateFailException ex) {
			throw new SecurePackageEncipherException(packagerName,
					"Error while generate data encryption key , "
							+ ex.getMessage());
		} catch (AlgorithmSupportException ex) {
			throw new SecurePackageEncipherException(packagerName,
					"Error while generate data encryption key , "
							+ ex.getMessage());
		}

		XMLEnvelopedData envelopedData;

		try {
			// Parsing through XMLEnvelopedData applies the entity and DTD settings. This same
			// object is encrypted in place and returned.
			envelopedData = new XMLEnvelopedData(data);
		} catch (Exception ex) {
			throw new SecurePackageEncipherException(packagerName,
					"Error while read xml data, " + ex.toString());
		}

		// Create the XMLCipher gor key encryption

		PublicKey recpKey = recipient.getPublicKey();

		recpKey.getAlgorithm();

		String wrapKeyAlgoUri = XMLCipher.RSA_v1dot5;

		XMLCipher keyCipher;

		Document doc = envelopedData.getDocument();

		// Do key encipherment

		try {
			keyCipher = XMLCipher.getInstance(wrapKeyAlgoUri);
		} catch (XMLEncryptionException ex) {
			throw new SecurePackageEncipherException(packagerName,
					"Error while load Cipher, " + ex.getMessage());
		}

		try {
			// The data key is wrapped for the recipient's public key, so only the matching private
			// key can open the envelope.
			keyCipher.init(XMLCipher.WRAP_MODE, recpKey);
		} catch (Exception ex) {
			throw new SecurePackageEncipherException(packagerName,
					"Error while initial key wrapper, " + ex.getMessage());
		}

		EncryptedKey encryptedKey;
		try {
			// The EncryptedKey is created in doc, the same document it is embedded in below.
			encryptedKey = keyCipher.encryptKey(doc, encryptionKey);
		} catch (XMLEncryptionException ex) {
			ex.printStackTrace();
			throw new SecurePackageEncipherException(packagerName,
					"Error while key wrapping, " + ex.getMessage());
		}

		traceInfo("Create XML Key info for data encrypted key");

		// Create KeyInfo element as wrapped key

		org.apache.xml.security.keys.KeyInfo keyInfo = new org.apache.xml.security.keys.KeyInfo(doc);

		try {
			
			
			// openEnvelopedData reads this back as the first EncryptedKey of the EncryptedData
			// KeyInfo.
			keyInfo.add(encryptedKey);
			

		} catch (XMLSecurityException ex) {
			throw new SecurePackageEncipherException(packagerName,
					"Error while create recipient's X509 Key Info, "
							+ ex.getMessage());
		}

		// Do data encipherment 

		try {

			XMLCipher xmlCipher = XMLCipher.getInstance(encAlgoUri);
			xmlCipher.init(XMLCipher.ENCRYPT_MODE, encryptionKey);

			// setup keyinfo , without this will not decrypt
			EncryptedData encryptedData = xmlCipher.getEncryptedData();

			encryptedData.setKeyInfo(keyInfo);

			// With content set to true, the root element stays and its children are replaced by
			// one EncryptedData element.
			xmlCipher.doFinal(doc, doc.getDocumentElement(), true);

		} catch (Exception ex) {
			throw new SecurePackageEncipherException(packagerName,
					"Error while data encipherment operation, "
							+ ex.getMessage());
		}

		return envelopedData;
	}

	@Override
	public RawEnvelopedData envelopeData(byte[] data)
			throws SecurePackageEnvelopeException,
			SecurePackageEncipherException {
		try {
			// The default certificate is the recipient, so openEnvelopedData with the same store
			// can open the result.
			return envelopeData(data, this.getDefaultCertificate());
		} catch (SecureStoreException ex) {
			throw new SecurePackageEnvelopeException(packagerName,
					"Error while get default certificate," + ex.getMessage());
		}
	}

	/**
	 * Open enveloped XML data with the private key of the default certificate
	 * 
	 * @param enveloped
	 * @return decrypted XML data
	 * @throws SecurePackageOpenEnvelopeException
	 * @throws SecurePackageEncipherException
	 * @throws ASN1Exception 
	 */
	@Override
	public byte[] openEnvelopedData(RawEnvelopedData enveloped)
			throws SecurePackageOpenEnvelopeException,
			SecurePackageEncipherException, ASN1Exception {

		// Only XMLEnvelopedData holds a DOM document to decrypt.
		if (!(enveloped instanceof XMLEnvelopedData)) {
			throw new SecurePackageEncipherException(packagerName,
					"Supplied data is not XML Digital Encrypoted format ");
		}

		traceInfo("XML Secure Packager Start to open enveloped data ");

		CertProfile defaultCertificate = null;

		try {
			// The envelope is always opened with the default certificate's key. Data wrapped for
			// another recipient fails at the unwrap step.
			defaultCertificate = this.getDefaultCertificate();
		} catch (SecureStoreException ex) {
			throw new SecurePackageEncipherException(packagerName,
					"System error while get default certificate, "
							+ ex.getMessage());
		}

		XMLEnvelopedData envelopedData = (XMLEnvelopedData) enveloped;

		Document doc = envelopedData.getDocument();

		Element encryptionData;

		NodeList nl = doc.getElementsByTagNameNS(
				EncryptionConstants.EncryptionSpecNS, "EncryptedData");

		// With no EncryptedData element, the document is returned serialized as it is.
		if (nl.getLength() > 0) {

			try {

				Document data = null;

				XMLCipher xmlCipher = XMLCipher.getInstance();

				// The cipher starts without a data key. Each element below gets its own key
				// through a fresh init.
				xmlCipher.init(XMLCipher.DECRYPT_MODE, null);

				xmlCipher.setKEK(sOper.getJCAPrivateKey(defaultCertificate));

				// The loop always takes the first remaining EncryptedData. Decrypting one may
				// expose nested EncryptedData, which the next pass handles.
				while (nl.getLength() > 0) {
					encryptionData = (Element) nl.item(0);
					try {
						// The private key stays on the token, so the room unwraps the data key,
						// a triple DES key as envelopeData makes it
						EncryptedData encrypted = xmlCipher.loadEncryptedData(doc, encryptionData);
						// Only the first EncryptedKey in the KeyInfo is used, and it is unwrapped
						// as a DESede key.
						xmlCipher.init(XMLCipher.DECRYPT_MODE, oper.unwrapKey(Base64.getMimeDecoder().decode(
								encrypted.getKeyInfo().itemEncryptedKey(0).getCipherData().getCipherValue().getValue()),
								sOper.getSupportAlgorithm().getEncryptionAlgorithm().findByName("DESede"), defaultCertificate));

						data = xmlCipher.doFinal(doc, encryptionData);
					} catch (Exception ex) {
						throw new SecurePackageEncipherException(packagerName,
								"Private key can not open enveloped XML data, "
										+ ex.toString());
					}
					// The list is searched again in the decrypted document rather than reused.
					nl = data.getElementsByTagNameNS(
							EncryptionConstants.EncryptionSpecNS,
							"EncryptedData");
				}

				// The result is written through XMLData, so the output bytes come from its
				// identity transformer.
				XMLData xData = new XMLData(data);
				return xData.getEncode();

			} catch (SecureStoreFindingFailException ex) {
				throw new SecurePackageEncipherException(
						packagerName,
						"System error while find private key from store, "
								+ ex.getMessage());
			} catch (SecureStoreException ex) {
				throw new SecurePackageEncipherException(
						packagerName,
						"System error while find private key from store, "
								+ ex.getMessage());
			} catch (XMLEncryptionException ex) {
				throw new SecurePackageEncipherException(packagerName,
						"Error occured while initial XML Cipher, "
								+ ex.getMessage());
			}
		}
		return envelopedData.getEncode();
	}

	/**
	 * Import enveloped XML data
	 * 
	 * @throws SecurePackageEncodingFailException
	 */
	@Override
	public RawEnvelopedData importEnvelopedData(byte[] envelopedData)
			throws SecurePackageEncodingFailException {

		try {
			return new XMLEnvelopedData(envelopedData);
		} catch (Exception ex) {
			throw new SecurePackageEncodingFailException(packagerName,
					"Error while read input data, " + ex.toString());
		}
	}

	/**
	 * Import enveloped XML data from input stream
	 * 
	 * @throws SecurePackageEncodingFailException
	 */
	@Override
	public RawEnvelopedData importEnvelopedData(InputStream in)
			throws SecurePackageEncodingFailException {
		try {
			return new XMLEnvelopedData(in);
		} catch (Exception ex) {

			throw new SecurePackageEncodingFailException(packagerName,
					"Error while read input data, " + ex.toString());
		}
	}

	/**
	 * Not support
	 * 
	 * @throws SecurePackageEnvelopeException
	 */

	@Override
	public void addRecipient(RawEnvelopedData envData, CertProfile cert)
			throws SecurePackageEnvelopeException {
		// Each envelope carries exactly the single wrapped key made in envelopeData, so recipients
		// cannot be added afterwards.
		throw new SecurePackageEnvelopeException(packagerName,
				"Do not support this operation for XML Digital Encryption");
	}

	@Override
	public void exportEnvelopedData(RawEnvelopedData envelopedData,
			OutputStream out) throws SecurePackageInvalidDataException {

		if (envelopedData instanceof XMLEnvelopedData) {
			XMLEnvelopedData xmlEnvdData = (XMLEnvelopedData) envelopedData;
			// The document is written as it is, and out is left open.
			xmlEnvdData.getEncode(out);
			return;
		}
		throw new SecurePackageInvalidDataException(packagerName,
				"Supplied data is not XML Digital Encrypoted format ");
	}

	/**
	 * Get digital encrypted XML data encode with specific characterset
	 * 
	 * @param envelopedData
	 *            XML enveloped object
	 * @return encoded XML data
	 * @throws SecurePackageInvalidDataException
	 */
	@Override
	public byte[] exportEnvelopedData(RawEnvelopedData envelopedData)
			throws SecurePackageInvalidDataException {

		if (envelopedData instanceof XMLEnvelopedData) {
			XMLEnvelopedData xmlEnvdData = (XMLEnvelopedData) envelopedData;
			return xmlEnvdData.getEncode();
		}
		throw new SecurePackageInvalidDataException(packagerName,
				"Supplied data is not XML Digital Encrypoted format ");

	}

}
