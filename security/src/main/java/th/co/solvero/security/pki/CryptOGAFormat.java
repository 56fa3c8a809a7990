/*
 * Holds the tag and file names used to read and write the system, room and CRL register XML files,
 * grouped by the element path each set sits under. The fields are public, static and not final, so
 * any code can reassign them. An alias field copies its source's value once, when the class loads,
 * and does not follow later changes.
 */
package th.co.solvero.security.pki;

/**
 * Names of the configuration files and of the XML elements in them. Names looked up with
 * getElementsByTagName are unique within their document.
 */
public class CryptOGAFormat {
	/* files */
	public static String CONFIG_FILE_NAME = "CryptOGA.xml";
	public static String ROOM_CONFIG_FILE_NAME = "RoomConfig.xml";
	public static String CRL_REG_FILE_NAME = "CRLRegister.xml";

	/* system file: ROOT > SYSTEM > fields */
	public static String ROOT = "CryptOGA";
	public static String SYSTEM = "System";
	public static String SYSTEM_TITLE = "Title";
	public static String SYSTEM_BASE = "Base";
	public static String SYSTEM_VERSION = "Version";
	public static String SYSTEM_LOG_FILE = "LogFile";
	public static String SYSTEM_SIGNATURE = "Signature";

	/* system file: ROOT > PROFILE_PARENT > PROFILE > fields */
	public static String PROFILE_PARENT = "AgentProfiles";
	public static String PROFILE = "AgentProfile";
	public static String PROFILE_ID = "ID";
	public static String PROFILE_NAME = "Name";
	public static String PROFILE_AGENT_TYPE = "AgentType";
	public static String PROFILE_KEY_TYPE = "KeyType";
	public static String PROFILE_KEY_PAIR_ALGO = "KeyPairAlgorithm";
	public static String PROFILE_KEY_PAIR_SIZE = "KeyPairSize";
	public static String PROFILE_SIGNATURE_ALGO = "SignatureAlgorithm";
	public static String PROFILE_ENCRYPTION_ALGO = "EncryptionAlgorithm";
	public static String PROFILE_KEYWRAPPING_ALGO = "KeyWrappingAlgorithm";
	public static String PROFILE_DEFULT_CERT = "DefaultCertificate";
	public static String PROFILE_DNAME = "SubjectName";

	/* PROFILE > SEC_ENGINE > SEC_MODULE; the profile reads back the engine it writes */
	public static String SEC_ENGINE = "SecureEngine";
	/**
	 * Same text as SEC_ENGINE, so a profile writes and reads its engine under one tag.
	 */
	public static String PROFILE_ENGINE = SEC_ENGINE;
	/**
	 * The engine element sits directly under each agent profile, so its parent tag is the profile
	 * tag.
	 */
	public static String SEC_ENGIN_PARENT = PROFILE;
	public static String SEC_MODULE = "SecureModule";
	/**
	 * Modules nest inside the engine element, so their parent is the engine tag.
	 */
	public static String SEC_MODULE_PARENT = SEC_ENGINE;
	public static String SEC_MODULE_TYPE = "Type";
	public static String SEC_MODULE_PROVIDER = "Provider";

	/* room file: ROOM_CONFIG_ROOT > CSR_PARENT > CSR_REC */
	public static String ROOM_CONFIG_ROOT = "RoomConfig";
	public static String CSR_PARENT = "CSRList";
	public static String CSR_REC = "CSR";
	/**
	 * Same text as CA_SN; the two are told apart only by their parent element, CSR or Authority.
	 */
	public static String CSR_REC_SN = "SN";
	public static String CSR_REC_FRNAME = "FriendlyName";
	/**
	 * A CSR record keeps its register date, export count, export date and certificate import date
	 * alongside the request data.
	 */
	public static String CSR_REC_DATE = "RegisterDate";
	public static String CSR_REC_EXPORT_CNT = "ExportCount";
	public static String CSR_REC_EXPORT_DATE = "ExportDate";
	public static String CSR_REC_CERT_IMPORT_DATE = "CertImportDate";
	public static String CSR_REC_DATA = "Data";

	/* room file: CA_PARENT > CA > CA_SERVICE > CA_SVC_PROTOCOL_PARAMETERS */
	public static String CA_PARENT = "CAList";
	public static String CA = "Authority";
	/**
	 * Same text as PROFILE_NAME, used under a different parent.
	 */
	public static String CA_NAME = "Name";
	public static String CA_POLICY_ID = "PolicyID";
	public static String CA_SN = "SN";
	public static String CA_NIC_NAME = "NicName";
	public static String CA_SUBJECTNAME = "SubjectName";
	public static String CA_ISSUERNAME = "IssuerName";
	/**
	 * Each authority can hold service elements, each with the fields that follow, up to the
	 * protocol parameters.
	 */
	public static String CA_SERVICE = "Service";
	public static String CA_SVC_NAME = "ServiceName";
	public static String CA_SVC_PROTOCOL = "Protocol";
	public static String CA_SVC_HOST = "Host";
	public static String CA_SVC_PATH = "Path";
	public static String CA_SVC_PORT = "Port";
	public static String CA_SVC_SENDER = "Sender";
	public static String CA_SVC_RECIPIENT = "Recipient";
	public static String CA_SVC_AUTHEN = "Authentication";
	public static String CA_SVC_PROTOCOL_PARAMETERS = "ProtocolParameters";

	/* room file: CERT_STORE_PARENT > CERT_STORE_PROFILE > CERT_STORE_PARAMETERS */
	public static String CERT_STORE_PARENT = "CertStores";
	/**
	 * Alias of CERT_STORE_PARENT holding the same tag text.
	 */
	public static String CERT_MGNT_STORES = CERT_STORE_PARENT;
	public static String CERT_STORE_PROFILE = "CertStore";
	public static String CERT_STORE_OPERATOR_NUMBER = "OperatorNumber";
	public static String CERT_STORE_ENABLED = "Enabled";
	public static String CERT_STORE_PARAMETERS = "Parameters";

	/* room file: TRUSTED_PARENT > TRUSTED > TRUSTED_SVC */
	public static String TRUSTED_PARENT = "TrustedPolicies";
	public static String TRUSTED = "Trusted";
	/**
	 * TRUSTED_POL_ENABLE and TRUSTED_SVC_ENABLE share the text Enable, and TRUSTED_SVC_NAME shares
	 * ServiceName with CA_SVC_NAME; which one is meant depends on the element being read.
	 */
	public static String TRUSTED_POL_ENABLE = "Enable";
	public static String TRUSTED_SVC = "TrustedService";
	public static String TRUSTED_SVC_NAME = "ServiceName";
	public static String TRUSTED_CA_NAME = "AuthorityName";
	public static String TRUSTED_SVC_ENABLE = "Enable";

	/* CRL file: CRL_REG_ROOT > CRL_PRF_PARENT (= CRL_REG_ENTRY) > CRL_PRF */
	public static String CRL_REG_ROOT = "CRLRegister";
	public static String CRL_PRF_PARENT = "CRLProfiles";
	/**
	 * Same tag as CRL_PRF_PARENT: the register entry element is the parent of the CRL profiles.
	 */
	public static String CRL_REG_ENTRY = CRL_PRF_PARENT;
	public static String CRL_PRF = "CRLProfile";
	/**
	 * Same text as the CA tag, though here it is a field of a CRL profile.
	 */
	public static String CRL_PRF_AUTHORITY = "Authority";
	public static String CRL_PRF_LAST_DATE = "LastUpdate";
	public static String CRL_PRF_NEXT_DATE = "NextUpdate";
	public static String CRL_PRF_FILE_NAME = "FileName";
	public static String CRL_PRF_FILE_DATE = "FileDate";
}
