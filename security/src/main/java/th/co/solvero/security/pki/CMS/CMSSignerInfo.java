/*
 * Represents one CMS SignerInfo: it creates the signature, checks it, and converts the structure
 * to and from DER through the JSS ASN.1 classes. getSignerInfo derives the signer identifier from
 * a certificate and, when needed, builds the default signed attributes. It then hashes those
 * attributes, wraps the digest in a DigestInfo for RSA and asks the SecureOperator to sign. verify
 * chooses a path by whether signed attributes exist and rebuilds the signed bytes the same way
 * before checking them against the certificate. encode writes the fields in SignerInfo order, with
 * the attribute sets implicitly tagged [0] and [1]; the nested Template reads that same layout
 * back.
 */
package th.co.solvero.security.pki.CMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Calendar;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;
import org.mozilla.jss.util.Assert;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Operation.CryptoOperatorException;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.P7.P7ContentInfo;
import th.co.solvero.security.pki.x.XSigningTime;

public class CMSSignerInfo implements ASN1Value {

	/**
	 * Version used only by the AlgorithmProfile-based six-argument constructor; the other public
	 * constructors take it from the signer identifier or from an int.
	 */
	private static final CMSVersion VERSION = CMSVersion.V1;
	/**
	 * Attribute types that getSignedAttributes writes and verifyWithAuthenticatedAttributes looks
	 * for; both sides compare by OID equality.
	 */
	public static OBJECT_IDENTIFIER CONTENT_TYPE_OID = new OBJECT_IDENTIFIER(
			OIDs.PKCS9_ContentType);
	public static OBJECT_IDENTIFIER SIGNING_TIME_OID = new OBJECT_IDENTIFIER(
			OIDs.PKCS9_SigningTime);
	public static OBJECT_IDENTIFIER MESSAGE_DIGEST_OID = new OBJECT_IDENTIFIER(
			OIDs.PKCS9_MessageDigest);
	private CMSVersion version;
	private CMSCertIdentifier sid;
	private AlgorithmIdentifier digestAlgorithm;
	private SET signedAttrs;
	private AlgorithmIdentifier signatureAlgorithm;
	/**
	 * Raw signature bytes, stored as an OCTET STRING so encode can add it to the sequence
	 * directly.
	 */
	private OCTET_STRING signautreData;
	private SET unsignedAttrs;

	public CMSSignerInfo(CMSCertIdentifier signerIdentifier,
			AlgorithmIdentifier digestAlgorithm, SET signedAttributes,
			AlgorithmIdentifier signatureAlgorithm, byte[] encryptedDigest,
			SET unsignedAttributes) {
		// The version comes from the identifier, so the SignerInfo version stays consistent with
		// the kind of signer identifier given.
		this(signerIdentifier.getSignerInfoVersion(), signerIdentifier,
				digestAlgorithm, signedAttributes, signatureAlgorithm,
				encryptedDigest, unsignedAttributes);
	}

	/**
	 * All other constructors and the decoding Template end here; the signature bytes are wrapped
	 * in a new OCTET_STRING, and either attribute set may be null to mean absent.
	 */
	CMSSignerInfo(CMSVersion version, CMSCertIdentifier signerIdentifier,
			AlgorithmIdentifier digestAlgorithm, SET signedAttributes,
			AlgorithmIdentifier signatureAlgorithm, byte[] encryptedDigest,
			SET unsignedAttributes) {
		this.version = version;
		this.sid = signerIdentifier;
		this.digestAlgorithm = digestAlgorithm;
		this.signedAttrs = signedAttributes;

		this.signatureAlgorithm = signatureAlgorithm;
		this.signautreData = new OCTET_STRING(encryptedDigest);
		this.unsignedAttrs = unsignedAttributes;
	}

	public CMSSignerInfo(CMSCertIdentifier sid, AlgorithmProfile digestAlgo,
			SET signedAttrs, AlgorithmProfile signingAlgo,
			byte[] signatureValue, SET unsignedAttrs) {
		// Algorithm profiles become identifiers with no parameters through CMSUtils.getAlgoId.
		this(VERSION, // version
				sid, // sid
				CMSUtils.getAlgoId(digestAlgo), // digestAlgo
				signedAttrs, CMSUtils.getAlgoId(signingAlgo), // signature Algo
				signatureValue, // signature
				unsignedAttrs); // unsigned
	}

	public CMSSignerInfo(int ver, CMSCertIdentifier sid,
			AlgorithmProfile digestAlgo, SET signedAttrs,
			AlgorithmProfile signingAlgo, byte[] signatureValue) {
		// Unsigned attributes are always absent for instances built here.
		this(CMSVersion.fromInt(ver), sid, CMSUtils.getAlgoId(digestAlgo),
				signedAttrs, CMSUtils.getAlgoId(signingAlgo), signatureValue,
				null);
	}

	public CMSCertIdentifier getSignerIdentifier() {
		return sid;
	}

	public CMSIssuerAndSerialNumber getIssuerAndSerialNumber() {
		return sid.getIssuerAndSerialNumber();
	}

	public AlgorithmIdentifier getDigestAlgorithmIdentifier() {
		return digestAlgorithm;
	}

	public AlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return signatureAlgorithm;
	}

	/**
	 * Returns the same identifier as getSignatureAlgorithmIdentifier.
	 */
	public AlgorithmIdentifier getDigestEncryptionAlgorithmIdentifier() {
		return signatureAlgorithm;
	}

	public int getVersion() {
		return version.getVersion();
	}

	public SET getSignedAttributes() {
		return signedAttrs;
	}
	public boolean hasSignedAttributes() { if (signedAttrs != null) return true; return false;}

	/**
	 * Gives the signature value itself, not a digest.
	 */
	public byte[] getEncryptedDigest() {
		return signautreData.toByteArray();
	}

	public SET getUnsignedAttributes() {
		return unsignedAttrs;
	}
	public boolean hasUnsignedAttributes(){ if (unsignedAttrs != null) return true;return false;}

	private static Attribute getContentTypeAttribute(
			OBJECT_IDENTIFIER contentType) {
		return new Attribute(CONTENT_TYPE_OID, contentType);
	}

	/**
	 * The signing time is the current local time at the moment this is called, so two calls give
	 * different attribute sets.
	 */
	private static Attribute getSigningTimeAttribute() {
		return new Attribute(SIGNING_TIME_OID, new XSigningTime(Calendar.getInstance()));
	}

	private static Attribute getMessageDigestAttribute(byte[] digest) {
		return new Attribute(MESSAGE_DIGEST_OID, new OCTET_STRING(digest));
	}
	
	/**
	 * Builds three attributes, content-type, signing-time and message-digest, which satisfies the
	 * at-least-two rule that getSignerInfo asserts and verification enforces.
	 */
	public static SET getSignedAttributes(OBJECT_IDENTIFIER contentType,
			byte[] msgDigest) {
		SET attrs = new SET();

		attrs.addElement(getContentTypeAttribute(contentType));
		attrs.addElement(getSigningTimeAttribute());
		attrs.addElement(getMessageDigestAttribute(msgDigest));

		return attrs;
	}

	/**
	 * Creates a complete SignerInfo for one certificate. The digest and signature algorithm
	 * profiles are looked up on the operator by the names carried in algo, and both identifiers
	 * are written without parameters. Any exception from the signing call is turned into
	 * CMSDigestEncryptionFailException carrying its text.
	 */
	public static CMSSignerInfo getSignerInfo(SecureOperator oper,
			CMSEncapsulatedContentInfo content, byte[] msgDigest,
			AlgorithmProfile algo, CertProfile cert, SET signedAttrs,
			SET unsignedAttrs) throws ASN1Exception, AlgorithmSupportException,
			NoSuchAlgorithmException, CMSDigestEncryptionFailException {

		CMSIssuerAndSerialNumber issuerAndSerialNumber = new CMSIssuerAndSerialNumber(
				cert.getX509Cert());

		CMSCertIdentifier signerID = CMSCertIdentifier
				.createInstance(issuerAndSerialNumber);

		AlgorithmProfile dsgAlg = oper.getDigestAlgorithm(algo
				.getMessageDigestAlgorithmName());
		AlgorithmProfile encAlgo = oper.getAsymetricEncryptionAlgorithmByName(algo.getEncryptionAlgorithmName());
		
		System.out.println("Signature Algorithm is:" + encAlgo.getOID());

		AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(dsgAlg.getOID()), null);
		AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(encAlgo.getOID()), null);

		SET signedAttributes = null;
		SET unsignedAttributes = null;

		// Verify that the signed attributes meest minimum requirements for our
		// module ( content-type attribute must be included i sigend attribute )

		if (!content.getContentType().getObjectIdentifier().equals(P7ContentInfo.DATA)
				&& signedAttrs == null) {
			// Content other than DATA without caller attributes gets the default set of
			// content-type, signing-time and message-digest attributes; DATA content with null
			// signedAttrs is signed without attributes.
			signedAttrs = getSignedAttributes(content.getContentType().getObjectIdentifier(), msgDigest);
		}

		if (signedAttrs != null) {
			Assert._assert(signedAttrs.size() >= 2);
			signedAttributes = signedAttrs;
		}

		byte[] digest = (byte[]) null;

		// Without signed attributes, the signature covers the caller's message digest directly;
		// with them, it covers the hash of their DER encoding, which is what
		// verifyWithAuthenticatedAttributes recomputes.
		if (signedAttributes == null) {
			digest = msgDigest;
		} else {
			digest = oper.hashing(ASN1Util.encode(signedAttributes), dsgAlg);
		}

		// RSA signs the DER-encoded DigestInfo instead of the bare digest
		byte[] toBeSigned;
		// For an RSA algo the signed bytes are the DER SEQUENCE of the digest AlgorithmIdentifier
		// and the digest OCTET STRING; other algorithms sign the bare digest.
		if (algo.isInPath("RSA")) {
			SEQUENCE digestInfo = new SEQUENCE();
			digestInfo.addElement(new AlgorithmIdentifier(digestAlgorithm
					.getOID(), null));

			digestInfo.addElement(new OCTET_STRING(digest));
			toBeSigned = ASN1Util.encode(digestInfo);
		} else
			toBeSigned = digest;

		OCTET_STRING encryptedDigest;
		try {
			encryptedDigest = new OCTET_STRING(oper.getSignature(toBeSigned,
					algo, cert));
		} catch (Exception e) {
			throw new CMSDigestEncryptionFailException(e.toString());
		}

		if (unsignedAttrs != null)
			unsignedAttributes = unsignedAttrs;

		return new CMSSignerInfo(signerID, digestAlgorithm, signedAttributes,
				signatureAlgorithm, encryptedDigest.toByteArray(),
				unsignedAttributes);

	}

	/**
	 * Expects messageDigest to be the digest of the content, computed with this SignerInfo's
	 * digest algorithm, and contentType to be the type of the content; any failure surfaces as an
	 * exception, and normal return means the signature checked.
	 */
	public void verify(SecureOperator oper, byte[] messageDigest,
			OBJECT_IDENTIFIER contentType, CertProfile signedCer)
			throws AlgorithmSupportException, NoSuchAlgorithmException,
			SignatureException, CryptoOperatorException,
			CMSSignatureInvalidateException {
		if (signedAttrs == null)
			verifyWithoutAuthenticatedAttributes(oper, messageDigest,
					contentType, signedCer);
		else
			verifyWithAuthenticatedAttributes(oper, messageDigest, contentType,
					signedCer);
	}

	/**
	 * Without attributes there is nothing binding a content type, so only DATA is accepted before
	 * the signature is checked.
	 */
	private void verifyWithoutAuthenticatedAttributes(SecureOperator oper,
			byte[] msgDigest, OBJECT_IDENTIFIER contentType,
			CertProfile signedCer) throws AlgorithmSupportException,
			NoSuchAlgorithmException, SignatureException,
			CryptoOperatorException, CMSSignatureInvalidateException {

		if (!contentType.equals(P7ContentInfo.DATA)) {
			throw new SignatureException(
					"Content-Type is not DATA, but there are no authenticated attributes");
		}

		// The signature algorithm is resolved from the stored OID numbers in the operator's
		// support table, so an OID missing from that table cannot be verified.
		AlgorithmProfile signedAlg = oper.getSupportAlgorithm()
				.getSignatureAlgorithm()
				.findByOID(signatureAlgorithm.getOID().getNumbers());

		// RSA verifies the DER-encoded DigestInfo instead of the bare digest
		byte[] toBeVerified;
		if (signedAlg.isInPath("RSA")) {
			SEQUENCE digestInfo = new SEQUENCE();
			digestInfo.addElement(new AlgorithmIdentifier(digestAlgorithm
					.getOID(), null));
			digestInfo.addElement(new OCTET_STRING(msgDigest));
			toBeVerified = ASN1Util.encode(digestInfo);
		} else
			toBeVerified = msgDigest;

		// A false result from the operator is reported as CMSSignatureInvalidateException.
		if (!oper.signDataVerify(signautreData.toByteArray(), toBeVerified,
				signedAlg, signedCer))
			throw new CMSSignatureInvalidateException();
	}

	/**
	 * First checks the attributes: each element must be an Attribute. A content-type attribute
	 * must hold exactly one OID equal to contentType, and a message-digest attribute must hold
	 * exactly one OCTET STRING equal to msgDigest. Other attribute types, such as signing-time,
	 * pass unchecked, and a repeated attribute is checked again each time. Only then is the DER
	 * encoding of the whole set hashed and the signature verified.
	 */
	private void verifyWithAuthenticatedAttributes(SecureOperator oper,
			byte[] msgDigest, OBJECT_IDENTIFIER contentType,
			CertProfile signedCer) throws AlgorithmSupportException,
			NoSuchAlgorithmException, SignatureException,
			CryptoOperatorException {

		int numAttrib = signedAttrs.size();
		if (numAttrib < 2)
			throw new SignatureException(
					"At least two authenticated attributes "
							+ "must be present, content-type and message-digest");

		boolean foundContentType = false;
		boolean foundMessageDigest = false;

		for (int i = 0; i < numAttrib; ++i) {

			// Decoded attribute sets are built from the Attribute template, but sets built in code
			// could contain any ASN1Value, hence the type check.
			if (!(signedAttrs.elementAt(i) instanceof Attribute)) {
				throw new SignatureException(
						"Element of authenticatedAttributes is not an Attribute");
			}

			Attribute attrib = (Attribute) signedAttrs.elementAt(i);

			if (attrib.getType().equals(CONTENT_TYPE_OID)) {
				SET vals = attrib.getValues();
				if (vals.size() != 1)
					throw new SignatureException(
							"Content-Type attribute does not have exactly "
									+ "one value");

				ASN1Value val = vals.elementAt(0);

				OBJECT_IDENTIFIER ctype;
				try {
					// A value may arrive already typed when built in code, or as an undecoded ANY
					// after parsing, so both forms are handled.
					if (val instanceof OBJECT_IDENTIFIER) 
					{
						ctype = (OBJECT_IDENTIFIER) val;
					} else if (val instanceof ANY) {
						ctype = (OBJECT_IDENTIFIER) ((ANY) val)
								.decodeWith(OBJECT_IDENTIFIER.getTemplate());
					} else {
						// Thrown only to reach the catch below, which turns every decoding problem
						// into a SignatureException.
						throw new InvalidBERException(
								"Content-Type authenticated "
										+ "attribute has unexpected content type");
					}

				} catch (InvalidBERException e) {
					throw new SignatureException(
							"Content-Type authenticated "
									+ "attribute does not have OBJECT IDENTIFIER value ");
				}

				if (!ctype.equals(contentType)) {
					throw new SignatureException(
							"Content-type in authenticated attributes does not "
									+ " match content-type being verified");
				}
				foundContentType = true;

			} else if (attrib.getType().equals(MESSAGE_DIGEST_OID)) {
				SET vals = attrib.getValues();
				if (vals.size() != 1)
					throw new SignatureException(
							"Message-digest attribute does not have  exactly "
									+ "one value");
				ASN1Value val = vals.elementAt(0);
				byte[] mdigest;
				try {
					// Same two value forms as for content-type: a typed OCTET STRING or an ANY
					// decoded with the OCTET STRING template.
					if (val instanceof OCTET_STRING) 
					{
						mdigest = ((OCTET_STRING) val).toByteArray();
					} else if (val instanceof ANY) 
					{	
						OCTET_STRING os = (OCTET_STRING) ((ANY) val)
												.decodeWith(OCTET_STRING.getTemplate());
						mdigest = os.toByteArray();
					} else 
					{
						throw new InvalidBERException(
									"Content-Type authenticated " + 
									"attribute has unexpected " + 
									" content type");
					}
				} 
				catch (InvalidBERException e) 
				{
					throw new SignatureException(
								"Message-digest attribute does not have OCTET STRING value");
				}

				if (!byteArraysAreSame(mdigest, msgDigest)) {
					throw new SignatureException(
							"Message-digest attribute does not match message digest being verified");
				}
				foundMessageDigest = true;
			}
		}

		// Both flags are required; a set with, for example, content-type and signing-time but no
		// message-digest passes the size check yet fails here.
		if (!foundContentType)
			throw new SignatureException(
					"Authenticated attributes does not contain PKCS #9 content-type "
							+ "attribute");

		if (!foundMessageDigest)
			throw new SignatureException(
					"Authenticate attributes does not contain  PKCS #9 message-digest "
							+ "attribute");

		AlgorithmProfile signedAlg = oper.getSupportAlgorithm()
				.getSignatureAlgorithm()
				.findByOID(signatureAlgorithm.getOID().getNumbers());

		AlgorithmProfile dsgAlg = oper.getSupportAlgorithm()
				.getMessageDigestAlgorithm()
				.findByOID(digestAlgorithm.getOID().getNumbers());

		// The hash covers the encoding of the same SET object that was checked above, matching how
		// getSignerInfo hashed it when signing.
		byte[] toBeDigested = ASN1Util.encode(signedAttrs);

		MessageDigest md = oper.getCryptoOperator().getMessageDigest(dsgAlg);

		byte[] digest = md.digest(toBeDigested);

		// RSA verifies the DER-encoded DigestInfo instead of the bare digest
		byte[] toBeVerified;
		// For RSA, the DigestInfo uses the stored digest AlgorithmIdentifier as it is, including
		// any parameters it carries.
		if (signedAlg.isInPath("RSA")) {
			SEQUENCE digestInfo = new SEQUENCE();
			digestInfo.addElement(digestAlgorithm);
			digestInfo.addElement(new OCTET_STRING(digest));
			toBeVerified = ASN1Util.encode(digestInfo);
		} else
			toBeVerified = digest;

		Signature sig = oper.getVerifier(signedCer, signedAlg);

		sig.update(toBeVerified);

		// Unlike the path without attributes, a mismatch here is reported as SignatureException.
		if (!sig.verify(signautreData.toByteArray())) {
			throw new SignatureException(
					"encryptedDigest was not the correct signature of the contents "
							+ "octets of the DER-encoded authenticated attributes");
		}
	}

	/**
	 * Compares lengths first, so a 20-byte and a 32-byte digest give false without looking at the
	 * bytes; equal lengths are then compared byte by byte. Both arrays must be non-null, as the
	 * assertion checks.
	 */
	public static boolean byteArraysAreSame(byte[] left, byte[] right) {
		Assert._assert(left != null && right != null);

		if (left.length != right.length)
			return false;

		for (int i = 0; i < left.length; ++i) {
			if (left[i] != right[i])
				return false;
		}

		return true;
	}

	private static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	/**
	 * Optional attribute sets are left out when null, so an instance built without attributes
	 * encodes with only five fields.
	 */
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		SEQUENCE sequence = new SEQUENCE();
		sequence.addElement(version);
		sequence.addElement(sid);
		sequence.addElement(digestAlgorithm);
		if (signedAttrs != null)
			sequence.addElement(new Tag(0), signedAttrs);
		sequence.addElement(signatureAlgorithm);
		sequence.addElement(signautreData);
		if (unsignedAttrs != null)
			sequence.addElement(new Tag(1), unsignedAttrs);
		sequence.encode(tag, ostream);
	}

	public static Template getTemplate() { return templateInstance; }

	/**
	 * One shared template instance serves every decode through getTemplate.
	 */
	private static Template templateInstance = new Template();

	/**
	 * Decodes a SignerInfo SEQUENCE of version, signer identifier, digest algorithm, optional [0]
	 * signed attributes, signature algorithm, signature and optional [1] unsigned attributes.
	 */
	public static class Template implements ASN1Template {
		SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(CMSVersion.getTemplate());
			seqt.addElement(CMSCertIdentifier.getTemplate());
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addOptionalElement(new Tag(0), new SET.OF_Template(
					Attribute.getTemplate()));
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addElement(OCTET_STRING.getTemplate());
			seqt.addOptionalElement(new Tag(1), new SET.OF_Template(
					Attribute.getTemplate()));
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws IOException, InvalidBERException {
			// Element positions follow the seven template entries in order, so index 3 is the
			// signed set and index 6 the unsigned set, whatever the encoding contains.
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
			Assert._assert(seq.size() == 7);

			// The decoded version is kept as read instead of being derived from the identifier; a
			// null signed set later makes verify take the path without attributes.
			return new CMSSignerInfo(
					(CMSVersion) seq.elementAt(0),
					(CMSCertIdentifier) seq.elementAt(1),
					(AlgorithmIdentifier) seq.elementAt(2),
					(SET) seq.elementAt(3),
					(AlgorithmIdentifier) seq.elementAt(4),
					((OCTET_STRING) seq.elementAt(5)).toByteArray(),
					(SET) seq.elementAt(6));
		}

	}
}
