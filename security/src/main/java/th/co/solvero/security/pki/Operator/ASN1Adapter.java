package th.co.solvero.security.pki.Operator;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.cert.CertificateEncodingException;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.OIDs;

/**
 * List of methods that is useful in ASN1 related operations
 */
public class ASN1Adapter {

	/**
	 * These sets are read from the table once, in the constructor.
	 */
	private AlgorithmSupportTable algoTable;
	private AlgorithmSet digestAlgos;
	private AlgorithmSet signingAlgos;
	private AlgorithmSet dataEncryptAlgos;
	/**
	 * Holds the table's asymmetric encryption set. dataEncryptAlgos holds the symmetric set.
	 */
	private AlgorithmSet keyWrapAlgos;
	private AlgorithmSet encryptAlgos;

	public ASN1Adapter(AlgorithmSupportTable algoTable) {
		this.algoTable = algoTable;
		this.digestAlgos = algoTable.getMessageDigestAlgorithm();
		this.signingAlgos = algoTable.getSignatureAlgorithm();
		this.dataEncryptAlgos = algoTable.getSymetricEncryptionAlgorithm();
		this.keyWrapAlgos = algoTable.getAsymetricEncryptionAlgorithm();
		this.encryptAlgos = algoTable.getEncryptionAlgorithm();
	}

	/**
	 * This is static method, so no reference of algotable
	 * 
	 * @param oid
	 * @return
	 */
	public static OBJECT_IDENTIFIER getObjID(String oid) {
		return new OBJECT_IDENTIFIER(oid);
	}

	/**
	 * This is static method, so no reference of algotable
	 * 
	 * @param objID
	 * @return
	 */
	public static String getOID(OBJECT_IDENTIFIER objID) {
		// Turns the arc numbers from getNumbers back into a string OID.
		return OIDs.fromLongs(objID.getNumbers());
	}

	/**
	 * @param alg
	 * @param params
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 */
	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg, AlgorithmParameters params) throws InvalidBERException, IOException {
		// params must be non-null. For no parameters, pass null to the byte[] overload.
		return getAlgoId(alg, params.getEncoded());
	}

	/**
	 * @param alg
	 * @param params
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 */
	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg, byte[] params) throws InvalidBERException, IOException {
		// A null params gives an identifier without parameters, the same as getAlgoId(alg).
		ANY param = null;
		if (params != null) {
			// params must hold a complete DER encoding, tag included.
			param = new ANY(params);
		}
		return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(alg.getOID()), param);
	}

	/**
	 * @param alg
	 * @return an identifier without parameters
	 */
	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg) {
		return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(alg.getOID()), null);
	}

	/**
	 * if no parameter return null
	 * 
	 * @param algId
	 * @return
	 */
	public static byte[] getAlgorithmParamerters(AlgorithmIdentifier algId) {
		if (algId.getParameters() == null) {
			return null;
		}
		// Holds for identifiers built by getAlgoId. Any other parameter type throws
		// ClassCastException.
		ANY param = (ANY) algId.getParameters();
		return param.getEncoded();
	}

	/**
	 * This is static method, so no reference of algotable
	 * 
	 * @param algID
	 * @return
	 */
	public static String getOID(AlgorithmIdentifier algID) {
		return OIDs.fromLongs(algID.getOID().getNumbers());
	}

	public static ASN1Value getCertificate(byte[] cer) throws ASN1Exception {
		try {
			// Every failure, runtime ones included, becomes ASN1Exception. Only the message is
			// kept, and the cause is dropped.
			return ASN1Util.decode(Certificate.getTemplate(), cer);
		} catch (Exception e) {
			throw new ASN1Exception("ASN.1 Operation fail, " + e.getMessage());
		}
	}
	
	public static ASN1Value getCertificate(CertProfile cer) throws ASN1Exception, CertificateEncodingException {
		// Re-encodes the X.509 certificate and decodes it with the JSS template.
		// CertificateEncodingException passes through unwrapped.
		return getCertificate(cer.getX509Cert().getEncoded());
	}
}
