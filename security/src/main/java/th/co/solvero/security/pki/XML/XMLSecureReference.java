/*
 * Shared string constants for namespaces, prefixes, element names and the XML signature provider
 * class. XMLSignedData implements the interface so it can use them unqualified, while the other
 * classes here refer to them through the interface name.
 */
package th.co.solvero.security.pki.XML;

public interface XMLSecureReference {
	/**
	 * Differs from XAdES_NAMESPACE_URI; the QualifyingProperties and SignedProperties wrappers
	 * create and search elements with XAdES_NAMESPACE_URI.
	 */
	public static final String XAdES_NAMESPACE_URI1 = "http://uri.etsi.org/01903/v1.1.1#";
	
	public static final String XAdES_NAMESPACE_URI = "http://www.w3.org/TR/XAdES/#";

	public static final String XAdES_NAMESPACE_PREFIX = "xades";

	public static final String SIGNINGTIME_PREFIX = "dsigtime";

	/**
	 * XMLSigningTime uses this namespace for both the SigningTime element and its GeneralizedTime
	 * child.
	 */
	public static final String SIGNINGTIME_NAMESPACE = "http://www.ietf.org/rfc/rfc3369.txt#";

	public static final String SIGNINGTIME_ELEMENT_NAME = "SigningTime";

	public static final String GENERALIZEDTIME_NAMESPACE = "http://www.ietf.org/rfc/2459.txt";

	public static final String GENERALIZEDTIME_VALUE_NAME = "GeneralizedTime";

	public static final String XMLDSIG_MANIFEST_ELEMENT_NAME = "Manifest";

	public static final String XMLSIGNATURE_ELEMENT_NAME = "Signature";
	
	/**
	 * Default for the jsr105Provider system property read by XMLSignedData, which loads the class
	 * reflectively.
	 */
	public static final String XMLDSIGN_PROVICER_CLASS = "org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI";

	public static final String XMLDSIGN_NS = "dsig";
	
	public static final String XMLDSIGN_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";

	public static final String SIGNATURE_PROPERTIES_TYPE = "http://www.w3.org/2000/09/xmldsig#SignatureProperties";
	
}
