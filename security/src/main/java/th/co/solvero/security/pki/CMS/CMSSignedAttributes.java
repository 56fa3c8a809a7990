package th.co.solvero.security.pki.CMS;

import java.util.Calendar;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.primitive.Attribute;

import com.sun.mail.util.BASE64EncoderStream;

import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.SMIME.sMIMEEncryptionKeyReference;
import th.co.solvero.security.pki.x.XSigningTime;

/**
 * Collects the signed attributes of a SignerInfo. Every adder appends to the one SET that
 * getAttributes returns, so the SET that is signed is the SET that is stored.
 */
public class CMSSignedAttributes {

	private static final OBJECT_IDENTIFIER CONTENT_TYPE_OID = CMSSignerInfo.CONTENT_TYPE_OID;
	/**
	 * These two are public and not final, and getText compares against them, so reassigning either
	 * changes which attributes getText decodes.
	 */
	public static OBJECT_IDENTIFIER MESSAGE_DIGEST_OID = CMSSignerInfo.MESSAGE_DIGEST_OID;
	public static OBJECT_IDENTIFIER SIGNING_TIME_OID = CMSSignerInfo.SIGNING_TIME_OID;
	private static final OBJECT_IDENTIFIER SMIME_CAPABILITIES_OID = new OBJECT_IDENTIFIER(
			CMSAttributeName.SMIME_CAPABILITIES);
	private static final OBJECT_IDENTIFIER SMIME_ENCRYPTION_KEY_PREFERENCE_OID = new OBJECT_IDENTIFIER(
			CMSAttributeName.SMIME_ENCRYPTION_LEY_PREFERENCE);
	private static final OBJECT_IDENTIFIER MSOE_ENCRYPTION_KEY_PREFERENCE_OID = new OBJECT_IDENTIFIER(
			CMSAttributeName.MSOE_ENCRYPTION_KEY_REFERENCE);

	/**
	 * One SET per instance, and no adder checks for duplicates, so calling an adder twice stores a
	 * second attribute of that type.
	 */
	private SET attrs = new SET();

	public SET getAttributes() {
		return attrs;
	}

	public void addContentType(OBJECT_IDENTIFIER contentType) {
		attrs.addElement(new Attribute(CONTENT_TYPE_OID, contentType));
	}

	/**
	 * The current time is read here, once.
	 */
	public void addSigningTime() {
		attrs.addElement(new Attribute(SIGNING_TIME_OID, new XSigningTime(
				Calendar.getInstance())));
	}

	/**
	 * The bytes are stored as given and are compared byte for byte at verification, so they must
	 * be the content digest under the SignerInfo's digest algorithm.
	 */
	public void addMessageDigest(byte[] digest) {
		attrs.addElement(new Attribute(MESSAGE_DIGEST_OID, new OCTET_STRING(digest)));
	}

	/**
	 * SMIMECapabilities ::= SEQUENCE OF SMIMECapability, listing the content encryption algorithms
	 * this system can open, strongest first: AES-256-CBC, DES-EDE3-CBC, RC2-CBC with a 128-bit
	 * key, DES-CBC.
	 */
	public void addSMIMECapabilities() {
		SEQUENCE caps = new SEQUENCE();
		caps.addElement(getCapability(OIDs.AES_256CBC_Pad, null));
		caps.addElement(getCapability(OIDs.DES_3CBC, null));
		caps.addElement(getCapability(OIDs.RC2_CBC_PAD, new INTEGER(128)));
		caps.addElement(getCapability(OIDs.DES_CBC, null));
		// SEQUENCE extends SET in JSS, so the cast is needed to have caps taken as one value.
		attrs.addElement(new Attribute(SMIME_CAPABILITIES_OID, (ASN1Value) caps));
	}

	/**
	 * A null params leaves the capability as the OID alone. RC2 is the only entry above that
	 * carries a parameter, the INTEGER 128.
	 */
	private static SEQUENCE getCapability(String oid, ASN1Value params) {
		SEQUENCE cap = new SEQUENCE();
		cap.addElement(new OBJECT_IDENTIFIER(oid));
		if (params != null)
			cap.addElement(params);
		return cap;
	}

	/**
	 * Outlook's encryption key preference; the value is the IssuerAndSerialNumber of sid.
	 */
	public void addMSOEEncryptionKeyPreference(CMSCertIdentifier sid) {
		attrs.addElement(new Attribute(MSOE_ENCRYPTION_KEY_PREFERENCE_OID, sid
				.getIssuerAndSerialNumber()));
	}

	/**
	 * SMIMEEncryptionKeyPreference with the [0] issuerAndSerialNumber choice.
	 */
	public void addSMIMEEncryptionKeyReference(CMSIssuerAndSerialNumber iasn) {
		attrs.addElement(new Attribute(SMIME_ENCRYPTION_KEY_PREFERENCE_OID,
				new sMIMEEncryptionKeyReference(iasn)));
	}

	/**
	 * Text of the first value: the dotted OID for content type, XSigningTime text for signing
	 * time, and base64 for the message digest. Any other attribute gives the base64 of its DER
	 * value. Values are ANY once decoded and typed when built here.
	 */
	public static String getText(Attribute attr) throws InvalidBERException {
		// Only the first value is read, and any further values are ignored.
		ASN1Value val = attr.getValues().elementAt(0);
		OBJECT_IDENTIFIER type = attr.getType();

		if (type.equals(CONTENT_TYPE_OID)) {
			if (val instanceof ANY)
				val = ((ANY) val).decodeWith(OBJECT_IDENTIFIER.getTemplate());
			return CMSUtils.getOID((OBJECT_IDENTIFIER) val);
		}
		if (type.equals(SIGNING_TIME_OID)) {
			if (val instanceof ANY)
				val = ((ANY) val).decodeWith(XSigningTime.getTemplate());
			return ((XSigningTime) val).getText();
		}
		if (type.equals(MESSAGE_DIGEST_OID)) {
			if (val instanceof ANY)
				val = ((ANY) val).decodeWith(OCTET_STRING.getTemplate());
			return new String(BASE64EncoderStream.encode(((OCTET_STRING) val)
					.toByteArray()));
		}
		// For every other type this is the base64 of the whole DER value, including its tag and
		// length bytes.
		return new String(BASE64EncoderStream.encode(ASN1Util.encode(val)));
	}
}
