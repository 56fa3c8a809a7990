/*
 * Converts CMS structures between the JSS ASN.1 classes (CMSSignedData, CMSEnvelopedData and their
 * parts) and the Raw* classes, which carry OID strings, byte arrays, AlgorithmProfile and
 * CertProfile values. Static helpers handle the small pieces: OIDs, algorithm identifiers,
 * certificates, issuer-and-serial pairs and signer or recipient identifiers. Instance methods also
 * need the algorithm sets loaded by the constructor, because going from ASN.1 back to Raw resolves
 * each algorithm OID to an AlgorithmProfile with findByOID. Signed and enveloped data are
 * converted by building each of their parts with these smaller converters.
 */
package th.co.solvero.security.pki.Packaging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.CMS.CMSCertIdentifier;
import th.co.solvero.security.pki.CMS.CMSContentInfo;
import th.co.solvero.security.pki.CMS.CMSContentType;
import th.co.solvero.security.pki.CMS.CMSDigestInfo;
import th.co.solvero.security.pki.CMS.CMSEncapsulatedContentInfo;
import th.co.solvero.security.pki.CMS.CMSEncryptedContentInfo;
import th.co.solvero.security.pki.CMS.CMSEnvelopedData;
import th.co.solvero.security.pki.CMS.CMSIssuerAndSerialNumber;
import th.co.solvero.security.pki.CMS.CMSRecipientInfo;
import th.co.solvero.security.pki.CMS.CMSSignedAttributes;
import th.co.solvero.security.pki.CMS.CMSSignedData;
import th.co.solvero.security.pki.CMS.CMSSignerInfo;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.Extension.SubjectKeyIdentifier;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.X500.DName;

public class CMSAdapter {
	/**
	 * Source of the algorithm sets below; every set is read once in the constructor, so later
	 * changes to the table are not seen by an existing adapter.
	 */
	private AlgorithmSupportTable algoTable;
	private AlgorithmSet digestAlgos;
	private AlgorithmSet signingAlgos;
	private AlgorithmSet dataEncryptAlgos;
	private AlgorithmSet keyWrapAlgos;
	
	public CMSAdapter(AlgorithmSupportTable aTable) {
		algoTable = aTable;
		digestAlgos = algoTable.getMessageDigestAlgorithm();
		signingAlgos = algoTable.getSignatureAlgorithm();
		dataEncryptAlgos =  algoTable.getSymetricEncryptionAlgorithm();
		keyWrapAlgos =  algoTable.getAsymetricEncryptionAlgorithm();
		
	}
	
	public static OBJECT_IDENTIFIER getObjID(String oid) {
		return new OBJECT_IDENTIFIER(oid);
	}
	/**
	 * The ASN.1 arc numbers are turned back into a dotted OID string by OIDs.fromLongs, which is
	 * the form the algorithm sets are searched by.
	 */
	public static String getOID(OBJECT_IDENTIFIER objID) {
		return OIDs.fromLongs(objID.getNumbers());
	}
	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg, AlgorithmParameters params) throws InvalidBERException, IOException {
		// The parameters' primary encoding is passed on as raw bytes and wrapped unparsed.
		return getAlgoId(alg, params.getEncoded());
	}
	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg, byte[] params) throws InvalidBERException, IOException {
		// A null byte array gives an AlgorithmIdentifier with no parameters field, not an encoded
		// NULL.
		ANY param = null;
		if (params!=null) {
			param = new ANY(params);
		}
		return new AlgorithmIdentifier (new OBJECT_IDENTIFIER(alg.getOID()), param);
	}
	public static AlgorithmIdentifier getAlgoId(AlgorithmProfile alg) {
		return new AlgorithmIdentifier (new OBJECT_IDENTIFIER(alg.getOID()), null);
	}
	
	/**
	 * Returns null when the identifier has no parameters; otherwise the parameters must have been
	 * held as an ANY, or the cast fails.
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
	 * Every failure while decoding, whatever its type, becomes an ASN1Exception carrying only the
	 * original message.
	 */
	public static ASN1Value getCertificate(byte[] cer) throws ASN1Exception {
		try {
			return ASN1Util.decode(Certificate.getTemplate(), cer);
		} catch (Exception e) {
			throw new ASN1Exception("ASN.1 Operation fail, " + e.getMessage());
		}
	}
	/**
	 * The X.509 certificate is DER-encoded and then decoded again into the JSS certificate
	 * structure.
	 */
	public static ASN1Value getCertificate(CertProfile cer) throws ASN1Exception, CertificateEncodingException {
		return getCertificate(cer.getX509Cert().getEncoded());
	}

	public static CMSIssuerAndSerialNumber getIssuerAndSerialNumber(RawIssuerAndSerialNumber iasn) throws ASN1Exception {
		DName issuer = iasn.getIssuer();
        INTEGER sn = new INTEGER(iasn.getSerialNumber());
        return new CMSIssuerAndSerialNumber(issuer, sn);
		
	}	
	public static RawIssuerAndSerialNumber getIssuerAndSerialNumber(CMSIssuerAndSerialNumber iasn) throws ASN1Exception {
		// The issuer is taken as an X500Principal, and the serial number is passed on unchanged.
		return new RawIssuerAndSerialNumber(iasn.getIssuer().getX500Principal(), iasn.getSerialNumber());
	}
	
	public static CMSCertIdentifier getCertIdentifier(RawCertIdentifier sid) throws ASN1Exception {
		// Any identifier type other than issuer-and-serial is treated as a subject key identifier.
		if (sid.isType(RawCertIdentifier.ISSUER_AND_SERIALNUMBER))
			return CMSCertIdentifier.createInstance(getIssuerAndSerialNumber(sid.getIssuerAndSerialNumber()));
		else
			return CMSCertIdentifier.createSubjectKeyIdentifier(sid.getSubjectKeyIdentifier());

	}
	public static RawCertIdentifier getCertIdentifier(CMSCertIdentifier sid) throws ASN1Exception {
		// As in the other direction, any type other than issuer-and-serial is read as a subject
		// key identifier, and its bytes are copied out.
		if (sid.isType(CMSCertIdentifier.ISSUER_AND_SERIALNUMBER))
			return RawCertIdentifier.createInstance(getIssuerAndSerialNumber(sid.getIssuerAndSerialNumber()));
		else
			return RawCertIdentifier.createSubjectKeyIdentifier(sid.getSubjectKeyIdentifier().toByteArray());

	}
	
	
	public static CMSContentInfo getContentInfo(RawContentInfo contentInfo) throws ASN1Exception {
		try {
			return new CMSContentInfo(new OBJECT_IDENTIFIER(contentInfo.getContentType()), contentInfo.getContent());
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e);
		}
		
	}
	public static RawContentInfo getContentInfo(CMSContentInfo contentInfo) {
		return new RawContentInfo(getOID(contentInfo.getContentType()), contentInfo.getByteContent());

	}
	public static RawContentInfo getEcontentInfo(CMSEncapsulatedContentInfo contentInfo){
		 // The encapsulated content is an OCTET STRING, so only its bytes are kept together with
		 // the dotted content type.
		 return new RawContentInfo(getOID(contentInfo.getContentType().getObjectIdentifier()), contentInfo.getContent().toByteArray());
	}
	public static CMSEncapsulatedContentInfo getEcontentInfo(RawContentInfo contentInfo){
		 return new CMSEncapsulatedContentInfo(new CMSContentType(contentInfo.getContentType()), 
				 new OCTET_STRING(contentInfo.getContent()));
	}
	
	
	public CMSDigestInfo getDigestedInfo(RawDigestInfo digestInfo){
		AlgorithmProfile ap = digestInfo.getAlgorithm();
		byte[] digest = digestInfo.getDigest();
		CMSDigestInfo di = new CMSDigestInfo(ap, digest);
		return di;
	}

	public RawDigestInfo getDigestInfo(CMSDigestInfo digestInfo) throws AlgorithmSupportException {
		byte[] digest = digestInfo.getDigestData();
		AlgorithmIdentifier dAlgo = digestInfo.getDigestAlgorithm();
		AlgorithmProfile ap = digestAlgos.findByOID(getOID(dAlgo));
		
		return new RawDigestInfo(digest, ap);
	}
	
	/**
	 * A null SET gives null. Otherwise the result keeps the whole DER encoding of the SET and, for
	 * each attribute, maps its dotted OID to the text from CMSSignedAttributes.getText.
	 */
	public RawAttributes getAttributes(SET attrs) throws ASN1Exception{
		try {
			RawAttributes ra = null;
			if (attrs != null) {
				ra = new RawAttributes(ASN1Util.encode(attrs));
				for (int i=0; i<attrs.size(); i++) {
					Attribute attr = (Attribute) attrs.elementAt(i);
					String oid = OIDs.fromLongs(attr.getType().getNumbers());
					String text = CMSSignedAttributes.getText(attr);
					ra.setProperty(oid, text);
				}
			}
			return ra;
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e.getMessage());
		}

	}
	/**
	 * Only the stored source bytes are decoded, as SET OF Attribute; the text properties are not
	 * used, and null input returns null.
	 */
	public SET getAttributes(RawAttributes attrs) throws ASN1Exception {
		if (attrs != null) {
			SET.OF_Template reader = new SET.OF_Template(Attribute.getTemplate());
			try {
				SET set = (SET) reader.decode(new ByteArrayInputStream( attrs.getSrc()));
				return set;
			} catch (Exception e) {
				throw new ASN1Exception(e);
			}
		}
		return null;
	}
	
	public CMSSignerInfo getSignerInfo(RawSignerInfo signerInfo) throws AlgorithmSupportException, ASN1Exception {
		CertProfile cert = signerInfo.getSignerCertificate();		
		byte[] signature = signerInfo.getSignature();
		AlgorithmProfile signAlg = signerInfo.getSignatureAlgorithm();
		AlgorithmProfile digestAlg = signerInfo.getDigestAlgorithm();
		// The signer identifier is always built as issuer-and-serial from the signer certificate;
		// no other identifier is taken from the raw signer info.
		CMSCertIdentifier sid = CMSCertIdentifier.createInstance(new CMSIssuerAndSerialNumber(cert.getX509Cert()));
		
		SET signedAttributes = getAttributes(signerInfo.getSignedAttributes());
		SET unsignedAttributes = getAttributes(signerInfo.getUnsignedAttributes());
		
		return new CMSSignerInfo(sid, getAlgoId (digestAlg), signedAttributes, 
				getAlgoId(signAlg), signature, unsignedAttributes);
	}
	public RawSignerInfo getSignerInfo(CMSSignerInfo signerInfo, CertProfile signerCert) throws AlgorithmSupportException, ASN1Exception {
		// The signature algorithm OID is resolved against the asymmetric-encryption set and the
		// digest OID against the digest set; each lookup may throw AlgorithmSupportException.
		AlgorithmProfile encAlg = keyWrapAlgos.findByOID(getOID(signerInfo.getSignatureAlgorithmIdentifier()));
		AlgorithmProfile dsgAlg = digestAlgos.findByOID(getOID(signerInfo.getDigestAlgorithmIdentifier()));
		byte[] signature = signerInfo.getEncryptedDigest();
		RawCertIdentifier sid = getCertIdentifier((CMSCertIdentifier) signerInfo.getSignerIdentifier());
		RawAttributes sa = getAttributes(signerInfo.getSignedAttributes());
		RawAttributes ua = getAttributes(signerInfo.getUnsignedAttributes());
		// signerCert is stored as given and may be null when the caller found no matching
		// certificate.
		return new RawSignerInfo(signerCert, sid, dsgAlg, sa,encAlg, signature, ua);		
	}
	/**
	 * Returns true only when the certificate matches the identifier, either by equal
	 * issuer-and-serial or by equal subject key identifier bytes; any exception during the check
	 * counts as no match.
	 */
	public static boolean isMatch(CMSCertIdentifier sid, CertProfile cer) {
		try {
			if (sid.isType(CMSCertIdentifier.ISSUER_AND_SERIALNUMBER)) {
				CMSIssuerAndSerialNumber iasn = new CMSIssuerAndSerialNumber(cer.getX509Cert());
				return iasn.equals(sid.getIssuerAndSerialNumber());
			} else {
				// match by subject key identifier
				SubjectKeyIdentifier skid = cer.getSubjectKeyIdentifier();
				// Both key identifiers are turned into Strings with the platform default charset
				// and compared as text.
				String skd = new String(skid.getValue());
				String skd2 = new String(sid.getSubjectKeyIdentifier().toByteArray());
				if (skd.compareTo(skd2) ==0 ) 
					return true;
				else
					return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Rebuilds the ASN.1 signed data from the raw form, keeping the order of the digest algorithms
	 * and of the signers.
	 */
	public CMSSignedData getSignedData(RawSignedData signedData) throws ASN1Exception, CertificateEncodingException, AlgorithmSupportException {
		try {
			SET digestAlgs = new SET();
			Iterator dgs = signedData.getDigestAlgos();
			while (dgs.hasNext()) {
				digestAlgs.addElement(getAlgoId((AlgorithmProfile) dgs.next()));
			}
			
			SET certs = new SET(); 
			SET signers = new SET();
			// One certificate is added per signer, in signer order, so two signers with the same
			// certificate add it twice.
			Iterator sgs = signedData.getSigners();
			while (sgs.hasNext()) {
				RawSignerInfo rs = (RawSignerInfo) sgs.next();
				certs.addElement(getCertificate(rs.getSignerCertificate()));
				signers.addElement(getSignerInfo(rs));
			}
			CMSEncapsulatedContentInfo contentInfo = 		getEcontentInfo(signedData.getContentInfo());
			// With no CRL bytes the CRL field is an empty SET rather than absent; otherwise the
			// bytes are decoded as a generic SET.
			SET crls = new SET(); 
			byte[] bcrls = signedData.getCRLs(); 
			if (bcrls != null)
				crls = (SET) ASN1Util.decode(new SET.Template(), bcrls);
			
			CMSSignedData rtn = new CMSSignedData(digestAlgs, contentInfo, certs, crls, signers);
			// The version is set after construction and overrides whatever the constructor set.
			rtn.setVersion(signedData.getVersion());
			return rtn;
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e.getMessage());
		}
	}
	/**
	 * Turns ASN.1 signed data into the raw form; each signer is paired with a certificate from the
	 * structure's own certificate set.
	 */
	public RawSignedData getSignedData(CMSSignedData signedData) throws CertificateException, CertProfileException, IOException, ASN1Exception, AlgorithmSupportException {
		RawContentInfo content = getEcontentInfo(signedData.getContentInfo());		
		SET cers = signedData.getCertificates();
		List cs = new ArrayList();
		if (cers!=null) {
			for (int i=0; i <cers.size(); i++) {
				// Each embedded certificate is re-encoded to DER and parsed as a CertProfile; a
				// null certificate set gives an empty list.
				CertProfile cp = CertProfile.getInstance(ASN1Util.encode(cers.elementAt(i)));
				cs.add(cp);
			}
		}
		SET signers = signedData.getSignerInfos();
		List signerList = new ArrayList();
		if (signers != null) {
			for (int i=0; i<signers.size(); i++) {
				CMSSignerInfo signer = (CMSSignerInfo) signers.elementAt(i);
				CMSCertIdentifier sid = (CMSCertIdentifier) signer.getSignerIdentifier();
				CertProfile cert = null;
				
				// Linear search through the certificates; the first one that isMatch accepts
				// becomes the signer certificate, and cert stays null when none matches.
				for (int c=0; c<cs.size(); c++) {
					CertProfile candidate = (CertProfile) cs.get(c);
					if (isMatch(sid, candidate)) {
						cert = candidate;
						break;
					}
				}
				signerList.add(getSignerInfo(signer, cert));
			}
		}
		
		SET set = signedData.getCrls();
		byte[] crls = null;
		// An absent CRL set and an empty one both become null, so a raw value with no CRLs turned
		// into ASN.1 as an empty SET comes back as null.
		if (set!=null&&set.size()>0) {
			crls = ASN1Util.encode(set);
		}else {
			crls = null;
		}
		SET dAlgs = signedData.getDigestAlgorithmIdentifiers();
		List algList = new ArrayList();
		if (dAlgs != null) {	
			for (int i=0; i<dAlgs.size(); i++) {
				// Each digest algorithm OID must be known to the digest set, or findByOID throws
				// and the whole conversion fails.
				algList.add(digestAlgos.findByOID(getOID((AlgorithmIdentifier)dAlgs.elementAt(i))));
			}
		}
		
		return new  RawSignedData(signedData.getVersion().intValue(), algList, signerList, crls, content);
		
	}
	
	public CMSEncryptedContentInfo getEncryptedContentInfo(RawEncryptedInfo encInfo) throws ASN1Exception, IOException {
		try {
			OBJECT_IDENTIFIER contentType = getObjID(encInfo.getContentTypeOID());
			// The raw algorithm is cast to AlgorithmProfile, and its parameter bytes, if any, are
			// wrapped unparsed as ANY.
			AlgorithmIdentifier encryptAlgorithm = getAlgoId((AlgorithmProfile) encInfo.getAlgorithm(), encInfo.getAlgorithmParameters());
			return new CMSEncryptedContentInfo(contentType, encryptAlgorithm , encInfo.getCipherText());
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e.getMessage());
		}
	}
	public RawEncryptedInfo getEncryptedInfo(CMSEncryptedContentInfo encInfo) throws AlgorithmSupportException {
		byte[] params = encInfo.getAlgorithmParameters();
		byte[] cipherText = encInfo.getCipherText();
		// The content-encryption OID is resolved against the symmetric set; the parameter bytes
		// are passed through without being read.
		AlgorithmProfile ap = dataEncryptAlgos.findByOID(getOID(encInfo.getContentEncryptionAlgorithm()));
		
		return new 
			RawEncryptedInfo(cipherText, ap, params, getOID(encInfo.getContentType()));
		
	}
	
	public CMSRecipientInfo getRecipientInfo(RawRecipientInfo rcpInfo) throws ASN1Exception {
		CMSCertIdentifier rid = getCertIdentifier(rcpInfo.getCertIdentifier());
		// The key-encryption algorithm identifier is built without parameters.
		AlgorithmIdentifier keyAlgID =  getAlgoId((AlgorithmProfile) rcpInfo.getAlgorithm());
		byte[] encryptedKey = rcpInfo.getWrappedKey();
		
		return new CMSRecipientInfo(rid, keyAlgID, encryptedKey);
	}
	public RawRecipientInfo getRecipientInfo(CMSRecipientInfo rcpInfo) throws AlgorithmSupportException, ASN1Exception {
		byte[] wrappedKey = rcpInfo.getEncryptedKeyByte();
		// The key-encryption OID is resolved against the asymmetric-encryption set, the same set
		// used above for signature algorithms.
		AlgorithmProfile algo = keyWrapAlgos.findByOID(getOID(rcpInfo.getKeyEncryptionAlgorithmID()));
		
		return new RawRecipientInfo(wrappedKey, algo, getCertIdentifier(rcpInfo.getRecipientIdentifier()));
		
		
		}

	public CMSEnvelopedData getEnvelopedData(RawEnvelopedData envData) throws ASN1Exception, IOException {
		SET rcps = new SET();
		Iterator itr = envData.getRecipients();
		while (itr.hasNext()) {
			// The recipients are converted one by one and keep the iterator's order in the SET.
			rcps.addElement(getRecipientInfo((RawRecipientInfo) itr.next()));
		}
		CMSEncryptedContentInfo encInfo = getEncryptedContentInfo(envData.getEncryptedInfo());
		return new CMSEnvelopedData(rcps, encInfo);
	}
	
	public RawEnvelopedData getEnvelopedData(CMSEnvelopedData envData) throws AlgorithmSupportException, ASN1Exception {
		// The encrypted content is converted first, since the raw object is created from it; the
		// recipients are then added in SET order, and the recipient set must not be null.
		RawEnvelopedData renvData = new RawEnvelopedData(getEncryptedInfo(envData.getEncryptedContentInfo()));
		SET rcps = envData.getRecipientInfos();
		for (int i=0; i<rcps.size(); i++) {
			renvData.addRecipient(this.getRecipientInfo((CMSRecipientInfo) rcps.elementAt(i)));
		}
		return renvData;
	}
	
}
