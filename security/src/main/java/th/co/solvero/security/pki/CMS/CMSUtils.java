/*
 * Converts between JSS ASN.1 algorithm identifiers, OID objects and the string OIDs used by the
 * algorithm profiles. Static helpers build identifiers with or without encoded parameters and
 * decode certificates. The instance methods add to AlgoUtils by turning an AlgorithmIdentifier's
 * OID into a string and looking it up in the supplied support table by category.
 */
package th.co.solvero.security.pki.CMS;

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
import th.co.solvero.security.pki.Algorithm.AlgoUtils;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.OIDs;

public class CMSUtils extends AlgoUtils {

	public CMSUtils(AlgorithmSupportTable algoTable) {
		super(algoTable);
	}

	public static OBJECT_IDENTIFIER getObjID(String oid)
	{
		return new OBJECT_IDENTIFIER(oid);
	}
	
	public static String getOID(OBJECT_IDENTIFIER objID) {
		return OIDs.fromLongs(objID.getNumbers());
	}

	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg,
			AlgorithmParameters params) throws ASN1Exception, IOException {
		return getAlgoId(alg, params.getEncoded());
	}

	/**
	 * Parameters must be a complete BER encoding, since ANY parses them here; a parse failure
	 * becomes ASN1Exception. A null array gives an identifier with no parameters.
	 */
	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg,
			byte[] params) throws IOException, ASN1Exception {
		ANY param = null;
		if (params != null)
			try {
				param = new ANY(params);
			} catch (InvalidBERException e) {
				throw new ASN1Exception(e);
			}

		return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(alg.getOID()),
				param);
	}

	/**
	 * Only the OIDs are compared, so identifiers that differ only in parameters count as the same
	 * algorithm.
	 */
	public static boolean isSameAlgorithm(AlgorithmIdentifier algo1,
			AlgorithmIdentifier algo2) {
		return algo1.getOID().equals(algo2.getOID());
	}

	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg) {
		return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(alg.getOID()),
				null);
	}

	/**
	 * Returns null when the identifier has no parameters; otherwise it expects the parameters to
	 * be held as ANY and returns their encoded bytes.
	 */
	public static byte[] getAlgorithmParamerters(AlgorithmIdentifier algId) {
		if (algId.getParameters() == null)
			return null;

		ANY param = (ANY) algId.getParameters();

		return param.getEncoded();
	}

	public static String getOID(AlgorithmIdentifier algID) {
		return OIDs.fromLongs(algID.getOID().getNumbers());
	}

	/**
	 * Each lookup below turns the identifier's OID into its string form and searches the table in
	 * one category, so the same OID can resolve differently per method.
	 */
	public AlgorithmProfile getSignatureAlgorithm(AlgorithmIdentifier algID)
			throws AlgorithmSupportException {
		String oid = getOID(algID);
		return getSignatureAlgorithmByOID(oid);
	}

	public AlgorithmProfile getDigestAlgorithm(AlgorithmIdentifier algID)
			throws AlgorithmSupportException {
		String oid = getOID(algID);
		return getDigestAlgorithmByOID(oid);
	}

	public AlgorithmProfile getDataEncryptionAlgorithm(AlgorithmIdentifier algID)
			throws AlgorithmSupportException {
		String oid = getOID(algID);
		return getDataEncryptionAlgorithmByOID(oid);
	}

	public AlgorithmProfile getKeyWrappingAlgorithm(AlgorithmIdentifier algID)
			throws AlgorithmSupportException {
		String oid = getOID(algID);
		return getKeyWrappingAlgorithmByOID(oid);
	}
	
	
	/**
	 * Any decoding failure is rethrown as ASN1Exception carrying the original message.
	 */
	public static ASN1Value getCertificate(byte[] cer) throws ASN1Exception
	{
		try
		{
			return ASN1Util.decode(Certificate.getTemplate(), cer);
		}
		catch(Exception e)
		{
			throw new ASN1Exception( "ASN.1 Operation fail, " +  e.getMessage());
		}
	}
	public static ASN1Value getCertificate(CertProfile cer) throws ASN1Exception, CertificateEncodingException
	{
		return getCertificate(cer.getX509Cert().getEncoded());
	}
}
