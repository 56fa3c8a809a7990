package th.co.solvero.security.pki.P7;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Packaging.RawDigestInfo;
import th.co.solvero.security.pki.Packaging.RawEncryptedInfo;
import th.co.solvero.security.pki.Packaging.RawEnvelopedData;
import th.co.solvero.security.pki.Packaging.RawIssuerAndSerialNumber;
import th.co.solvero.security.pki.Packaging.RawRecipientInfo;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.RawSignerInfo;
import th.co.solvero.security.pki.X500.DName;

/**
 * This class provide a utility to transform a raw data into a PKCS#7
 * profile data and vice versa.
 * <p>
 * Algorithms are resolved through the algorithm sets of the given AlgorithmSupportTable.
 * 
 */
public class P7Utils {

	/**
	 * The table is kept for reference, but every lookup in this class goes through one of the five
	 * algorithm sets below, all taken from it once at construction.
	 */
	private AlgorithmSupportTable algoTable;
	private AlgorithmSet digestAlgos;
	private AlgorithmSet signingAlgos;
	private AlgorithmSet dataEncryptAlgos;
	private AlgorithmSet keyWrapAlgos;
	private AlgorithmSet encryptAlgos;
	/**
	 * Construct PKCS#7 Utility with a specific algorithm table
	 * @param algoTable an algorithm table
	 */
	public P7Utils (AlgorithmSupportTable algoTable)
	{
		// The sets are read once here, so later changes to the table's sets are not seen by this
		// instance unless the same objects are changed in place.
		this.algoTable = algoTable;
		this.digestAlgos = algoTable.getMessageDigestAlgorithm();
		this.signingAlgos = algoTable.getSignatureAlgorithm();
		this.dataEncryptAlgos = algoTable.getSymetricEncryptionAlgorithm();
		this.keyWrapAlgos = algoTable.getAsymetricEncryptionAlgorithm();
		this.encryptAlgos = algoTable.getEncryptionAlgorithm();
	}

	/**
	 * Builds a JSS object identifier from a dotted string, the form that algorithm profiles and
	 * content types carry.
	 */
	public static OBJECT_IDENTIFIER getObjID (String oid)
	{
		return new OBJECT_IDENTIFIER (oid);
	}

	/**
	 * Inverse of getObjID, going through the numeric components so the result has the same dotted
	 * form used for table lookups.
	 */
	public static String getOID (OBJECT_IDENTIFIER objID)
	{
		return OIDs.fromLongs(objID.getNumbers());
	}

	/**
	 * Get Algorithm Identifier with specific parameters
	 * @param alg an algorithm profile
	 * @param params an algorithm parameters
	 * @return an algorithm identifier
	 * @throws InvalidBERException ASN.1 Exception
	 * @throws IOException Input/Output Exception
	 */
	public static AlgorithmIdentifier getAlgoId (AlgorithmProfile alg, AlgorithmParameters params) throws InvalidBERException, IOException
	{
		// The parameters are passed on in their encoded ASN.1 form, which
		// getAlgoId(AlgorithmProfile, byte[]) wraps as ANY.
		return getAlgoId (alg, params.getEncoded());
	}
	/**
	 * Get Algorithm Identifier with specific parameters
	 * @param alg an algorithm profile
	 * @param params an ASN.1 encoded parameters
	 * @return an algorithm identifier
	 * @throws InvalidBERException ASN.1 Exception
	 * @throws IOException Input/Output Exception
	 */
	public static AlgorithmIdentifier getAlgoId (AlgorithmProfile alg, byte[] params) throws InvalidBERException, IOException
	{
		ANY param =null;
		// A null array gives an identifier with no parameters at all, not an encoded NULL.
		if (params != null)
			param = new ANY(params);
		return new AlgorithmIdentifier (new OBJECT_IDENTIFIER (alg.getOID()), param);
	}

	/**
	 * Get Algorithm Identifier without parameters
	 * @param alg an algorithm profile
	 * @return an algorithm identifier
	 */
	public static AlgorithmIdentifier getAlgoId (AlgorithmProfile alg)
	{
		return new AlgorithmIdentifier (new OBJECT_IDENTIFIER (alg.getOID()), null);
	}

	/**
	 * Returns null when the identifier has no parameters, so callers must handle null as well as
	 * an empty array.
	 */
	public static byte[] getAlgorithmParamerters (AlgorithmIdentifier algId)
	{
		if (algId.getParameters() == null) return null;
		// The cast assumes the parameters were decoded or built as ANY, as getAlgoId does.
		ANY param = (ANY)algId.getParameters();
		return param.getEncoded();
	}
	public static String getOID (AlgorithmIdentifier algID)
	{
		return OIDs.fromLongs(algID.getOID().getNumbers());
	}


	/**
	 * Get a certificate in ASN.1 Certificate format from an ASN.1 encoded certificate.
	 * @param cer an ASN.1 encoded certificate
	 * @return an ASN.1 certificate
	 * @throws ASN1Exception Raising if an error occured from ASN.1 operation.
	 */
	public static ASN1Value getCertificate (byte[] cer) throws ASN1Exception
	{
		try {
			// Any failure during decoding, checked or not, is reported as ASN1Exception with only
			// the original message kept.
			return ASN1Util.decode (Certificate.getTemplate(), cer);
		}
		catch (Exception e)
		{
			throw new ASN1Exception ("ASN.1 Operation fail, " + e.getMessage());
		}
	}

	/**
	 * Get a certificate in ASN.1 Certificate format from a certificate profile
	 * @param cer a certificate profile
	 * @return an ASN.1 certificate
	 * @throws ASN1Exception Raising if an error occured from ASN.1 operation.
	 * @throws CertificateEncodingException error
	 */
	public static ASN1Value getCertificate (CertProfile cer) throws ASN1Exception, CertificateEncodingException
	{
		return getCertificate (cer.getX509Cert().getEncoded());
	}

	/**
	 * Transform an Java's IssuerAndSerialNumber format to PKCS#7's IssuerAndSerialNumber format.
	 * @param iasn Java IssuerAndSerialNumber
	 * @return PKCS#7 IssuerAndSerialNumber
	 * @throws ASN1Exception Raising if an error occured from ASN.1 operation.
	 */
	public static P7IssuerAndSerialNumber getP7IssuerAndSerialNumber (RawIssuerAndSerialNumber iasn) throws ASN1Exception
	{
		DName issuer = iasn.getIssuer();
		INTEGER sn = new INTEGER (iasn.getSerialNumber());
		return new P7IssuerAndSerialNumber (issuer, sn);
	}
	/**
	 * Transform an PKCS#7's IssuerAndSerialNumber format to Java's IssuerAndSerialNumber format.
	 * @param iasn PKCS#7 IssuerAndSerialNumber
	 * @return a raw data's IssuerAndSerialNumber
	 * @throws ASN1Exception Raising if an error occured from ASN.1 operation.
	 */
	public static RawIssuerAndSerialNumber getRawIssuerAndSerialNumber (P7IssuerAndSerialNumber iasn) throws ASN1Exception
	{
		return new RawIssuerAndSerialNumber (iasn.getIssuer().getX500Principal(), iasn.getSerialNumber());
	}

	/**
	 * Transform a raw data digest information to PKCS#7 digest informatiom
	 * @param digestInfo a raw data digest information
	 * @return a PKCS#7's digest information
	 */
	public P7DigestInfo getP7DigestedInfo (RawDigestInfo digestInfo)
	{
		return new P7DigestInfo (digestInfo.getAlgorithm(), digestInfo.getDigest());
	}
	/**
	 * Transform a PKCS#7 digest information to raw data digest information
	 * @param digestInfo a PKCS#7's digest information
	 * @return a raw data digest information
	 * @throws AlgorithmSupportException raising if algorithm is not supported by table.
	 */
	public RawDigestInfo getRawDigestInfo (P7DigestInfo digestInfo) throws AlgorithmSupportException
	{
		// The OID is looked up in the digest set only, so a digest OID known only to another set
		// fails with AlgorithmSupportException.
		return new RawDigestInfo (digestInfo.getDigestData(),
				digestAlgos.findByOID(getOID(digestInfo.getDigestAlgorithm())));
	}
	/**
	 * Transform an RawData signer information to PKCS#7 SignerInfo
	 * @param signerInfo a raw signer information
	 * @return a PKCS#7's signer information
	 */
	public P7SignerInfo getP7SignerInfo (RawSignerInfo signerInfo) throws AlgorithmSupportException, ASN1Exception
	{
		CertProfile cert = signerInfo.getSignerCertificate();
		byte[] signature = signerInfo.getSignature();
		AlgorithmProfile signAlg = signerInfo.getAlgorithm();
		// The digest algorithm is taken from the name the signature profile declares, so that name
		// must exist in the digest set.
		AlgorithmProfile digestAlg =
			this.digestAlgos.findByName(signAlg.getMessageDigestAlgorithmName());

		return new P7SignerInfo (
				new P7IssuerAndSerialNumber (cert.getX509Cert()),
				P7Utils.getAlgoId (digestAlg),
				P7Utils.getAlgoId (signAlg),
				signature);
	}
	/**
	 * Transform a PKCS#7's signer information to raw signer information following by 
	 * a signer certificate.
	 * @param signerInfo PKCS#7's signer information
	 * @param signerCert signer certificate
	 * @return raw signer information
	 * @throws AlgorithmSupportException raising if an algorithm is not supported.
	 */
	public RawSignerInfo getRawSignerInfo (P7SignerInfo signerInfo, CertProfile signerCert)
	throws AlgorithmSupportException
	{
		// Only the signature algorithm is read back; the digest algorithm in the SignerInfo is not
		// checked against it.
		AlgorithmProfile signAlg =
			signingAlgos.findByOID(P7Utils.getOID(signerInfo.getSignatureAlgorithmIdentifier()));
		byte[] signature = signerInfo.getDigitalSignature();
		return new RawSignerInfo (signature, signAlg, signerCert);
	}

	/**
	 * Transform a raw signed data to PKCS#7's SignedData
	 * @param signedData a raw signed data
	 * @return PKCS#7's SignedData object
	 * @throws ASN1Exception An error will be raised if any ASN.1 operation occured.
	 * @throws CertificateEncodingException An error would be raised if a signer 
	 * certificate cannot be encoded.
	 * @throws AlgorithmSupportException An error will be raised if the algorithm is not supported.
	 */
	public P7SignedData getP7SignedData (RawSignedData signedData)
	throws ASN1Exception, CertificateEncodingException, AlgorithmSupportException
	{
		try {
			// The raw data must already hold an encoded ContentInfo, because it is decoded here
			// instead of being wrapped.
			P7ContentInfo contentInfo = (P7ContentInfo)ASN1Util.decode (P7ContentInfo.getTemplate(), signedData.getData());
			
			SET digestAlgs = new SET();
			Iterator dgs = signedData.getDigestAlgos();
			while (dgs.hasNext()) digestAlgs.addElement (getAlgoId((AlgorithmProfile)dgs.next()));
			SET certs = new SET();
			SET signers = new SET();

			// Each signer adds its certificate, so two signers with one certificate put it in the
			// set twice.
			Iterator sgs = signedData.getSigners();
			while (sgs.hasNext())
			{
				RawSignerInfo rs = (RawSignerInfo)sgs.next();
				certs.addElement(getCertificate (rs.getSignerCertificate()));
				signers.addElement(getP7SignerInfo(rs));
			}
			// The fourth argument is an empty SET, so no CRLs are ever written.
			return new P7SignedData (digestAlgs,
					contentInfo, certs, new SET(), signers);
		}
		catch (InvalidBERException e)
		{
			throw new ASN1Exception (e.getMessage());
		}
	}
	/**
	 * Transform PKCS#7's SignedData to raw signed data.
	 * @param signedData PKCS#7's SignedData object
	 * @return a raw signed data
	 * @throws CertificateException An error would be raised if a certificate cannot be processed.
	 * @throws CertProfileException An error would be raised if a certificate profile cannot be created.
	 * @throws IOException An error would be raised if an IO operation occured.
	 * @throws ASN1Exception An error will be raised if any ASN.1 operation occured.
	 * @throws AlgorithmSupportException An error will be raised if the algorithm is not supported.
	 */
	public RawSignedData getRawSignedData (P7SignedData signedData)
	throws CertificateException, CertProfileException, IOException, ASN1Exception,
	AlgorithmSupportException
	{
		P7ContentInfo content = signedData.getContentInfo();
		RawSignedData rsData = new RawSignedData (ASN1Util.encode(content));

		SET cers = signedData.getCertificates();
		ArrayList cs = new ArrayList(); // list of certificate
		// Entries match cs by index, so the position of an issuer and serial number here gives its
		// certificate in cs.
		ArrayList cidx = new ArrayList(); // list of IasN refer to the above certificate list
		for (int i=0;i<cers.size(); i++)
		{
			CertProfile cp = CertProfile.getInstance(ASN1Util.encode(cers.elementAt(i)));
			cs.add(cp);
			cidx.add(new P7IssuerAndSerialNumber(cp.getX509Cert()));
		}

		SET signers = signedData.getSignerInfos();
		for (int i=0; i<signers.size(); i++)
		{
			P7SignerInfo signer = (P7SignerInfo)signers.elementAt(i);
			// If no certificate matches the signer, indexOf gives -1 and cs.get throws
			// IndexOutOfBoundsException. This relies on P7IssuerAndSerialNumber equality.
			rsData.addSigner (getRawSignerInfo(signer, 
					(CertProfile)cs.get(cidx.indexOf(signer.getIssuerAndSerialNumber()))));
		}

		// Each digest OID must be in the digest set, or the whole conversion fails.
		SET dAlgs = signedData.getDigestAlgorithmIdentifiers();
		for (int i=0;i<dAlgs.size(); i++)
			rsData.addDigestAlgo(digestAlgos.findByOID(getOID((AlgorithmIdentifier)dAlgs.elementAt(i))));

		return rsData;
	}
	/**
	 * Transform a raw encrypted information to PKCS#7's EncryptedContentInfo
	 * @param encInfo a raw encrypted information
	 * @return a PKCS#7's EncryptedContentInfo object
	 * @throws ASN1Exception An error would be raised if an ASN.1 operation occured.
	 * @throws IOException An error would be raised if an IO operation occured.
	 */
	public P7EncryptedContentInfo getP7EncryptedContentInfo (RawEncryptedInfo encInfo)
	throws ASN1Exception, IOException
	{
		try {
			// The content type string must be a dotted OID that getObjID can parse.
			OBJECT_IDENTIFIER contentType = getObjID (encInfo.getContentTypeOID());
			AlgorithmIdentifier encryptAlgorithm =
				getAlgoId (encInfo.getAlgorithm(), encInfo.getAlgorithmParameters());
			return new P7EncryptedContentInfo (contentType, encryptAlgorithm, 
					encInfo.getCipherText());
		} catch (InvalidBERException e)
		{
			throw new ASN1Exception (e.getMessage());
		}
	}
	/**
	 * Transform PKCS#7's EncryptedContentInfo to raw encrypted information
	 * @param encInfo PKCS#7's EncryptedContentInfo object
	 * @return a raw encrypted information
	 * @throws AlgorithmSupportException An error would be raised if the using algorithm 
	 * is not supported by a table.
	 */
	public RawEncryptedInfo getRawEncryptedInfo (P7EncryptedContentInfo encInfo)
	throws AlgorithmSupportException
	{
		byte[] params = encInfo.getAlgorithmParameters();
		byte[] cipherText = encInfo.getCipherText();
		// The content encryption OID is looked up in the symmetric set, not in the general
		// encryption set.
		AlgorithmProfile ap = dataEncryptAlgos.findByOID(getOID(encInfo.getContentEncryptionAlgorithm()));
		return new RawEncryptedInfo (cipherText, ap,  params, getOID(encInfo.getContentType()));
	}
	/**
	 * Transform a raw key data information to PKCS#7's RecipientInfo object
	 * @param rcpInfo a raw key data information
	 * @return PKCS#7's RecipientInfo object
	 * @throws ASN1Exception An error will be raised if an ASN.1 operation occured.
	 */
	public P7RecipientInfo getP7RecipientInfo (RawRecipientInfo rcpInfo)
	throws ASN1Exception
	{
		P7IssuerAndSerialNumber iASN = getP7IssuerAndSerialNumber(rcpInfo.getIssuerAndSerialNumber());
		// The key encryption identifier is written without parameters, whatever the raw profile
		// carries.
		AlgorithmIdentifier keyAlgID = getAlgoId (rcpInfo.getAlgorithm());
		byte[] encryptedKey = rcpInfo.getWrappedKey();
		return new P7RecipientInfo (iASN, keyAlgID, encryptedKey);
	}
	/**
	 * Transform PKCS#7's RecipientInfo object to raw key data information.
	 * @param rcpInfo PKCS#7's RecipientInfo object
	 * @return a raw key data information.
	 * @throws AlgorithmSupportException An error will be raised if the algorithm
	 *  is not supported by the using table.
	 * @throws ASN1Exception An error will be raised if an ASN.1 operation occured.
	 */
	public RawRecipientInfo getRawRecipientInfo (P7RecipientInfo rcpInfo)
	throws AlgorithmSupportException, ASN1Exception
	{
		byte[] wrappedKey = rcpInfo.getEncryptedKeyByte();
		AlgorithmProfile algo =
			keyWrapAlgos.findByOID(getOID(rcpInfo.getKeyEncryptionAlgorithmID()));
		return new RawRecipientInfo (wrappedKey, algo,
				getRawIssuerAndSerialNumber(rcpInfo.getissuerAndSerialNumber()));
	}
	/**
	 * Transform a raw enveloped data information to PKCS#7's EnvelopedData object.
	 * @param envData a raw encrypted data
	 * @return PKCS#7's EnvelopedData object
	 * @throws ASN1Exception An error will be raised if an ASN.1 operation occured.
	 * @throws IOException An error will be raised if an IO operation occured.
	 */
	public P7EnvelopedData getP7EnvelopedData (RawEnvelopedData envData)
	throws ASN1Exception, IOException
	{
		SET rcps = new SET();
		Iterator itr = envData.getRecipients();
		while (itr.hasNext())
		{
			// Recipients are added in the raw iterator's order, and an envelope with no recipients
			// gives an empty SET.
			rcps.addElement(getP7RecipientInfo((RawRecipientInfo)itr.next()));
		}
		P7EncryptedContentInfo encInfo =
			getP7EncryptedContentInfo(envData.getEncryptedInfo());
		
		return new P7EnvelopedData (rcps, encInfo);
	}
	/**
	 * Transform a PKCS#7's EnvelopedData object to raw encryption object.
	 * @param envData PKCS#7's EnvelopedData object
	 * @return a raw encryption data
	 * @throws AlgorithmSupportException An error will be raised if algorithm
	 * is not supported by the using table.
	 * @throws ASN1Exception An error will raised if any ASN.1 operation occured.
	 */
	public RawEnvelopedData getRawEnvelopedData (P7EnvelopedData envData)
	throws AlgorithmSupportException, ASN1Exception
	{
		// The encrypted content is converted first, so an unsupported content algorithm fails
		// before any recipient is read.
		RawEnvelopedData renvData =
			new RawEnvelopedData (getRawEncryptedInfo(envData.getEncryptedContentInfo()));
		SET rcps = envData.getRecipientInfos();
		for (int i=0;i<rcps.size();i++)
			renvData.addRecipient(getRawRecipientInfo((P7RecipientInfo)rcps.elementAt(i)));

		return renvData;
	}
}
