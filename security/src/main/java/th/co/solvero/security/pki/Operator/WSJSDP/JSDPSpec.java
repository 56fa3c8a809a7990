package th.co.solvero.security.pki.Operator.WSJSDP;

/**
 * 
 * JSDP name specification, <br>
 * Each Secure Object was key alias differently SO that the specification is generated for Token parameterConfig
 *
 */
public interface JSDPSpec {
	//ALIAS SPECIFICATION
	final static String CERTIFICATE_TAG="CERT:";
	/**
	 * Aliases are the tag followed by an identifier, so tags must stay distinct to keep object
	 * kinds apart.
	 */
	final static String CERTIFICATE_ROOT_TAG="CERTR:";
	final static String CERTIFICATE_EXTERNAL_TAG="CERTE:";
	final static String CERTIFICATE_INTERNAL_TAG="CERTI:";
	final static String PRIVATEKEY_TAG="PRVK:";
	/**
	 * Used with a hex key id to alias trusted public keys.
	 */
	final static String PUBLICKEY_TAG="PUBK:";
	final static String SECRETKEY_TAG="SECK:";
	final static String CRL_TAG="CRL:";

}
