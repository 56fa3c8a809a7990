/*
 * Constants only, with no methods: each value is a dotted OID string naming one attribute type, so
 * a match is a plain string comparison against an OID in the same dotted form.
 */
package th.co.solvero.security.pki.CMS;

/**
 * Dotted OIDs of the signed attributes, in the form OIDs.fromLongs gives.
 */
public interface CMSAttributeName {
	public static final String CONTENT_TYPE = "1.2.840.113549.1.9.3";
	public static final String MESSAGE_DIGEST = "1.2.840.113549.1.9.4";
	public static final String SIGNING_TIME = "1.2.840.113549.1.9.5";
	public static final String SMIME_CAPABILITIES = "1.2.840.113549.1.9.15";
	public static final String SMIME_ENCRYPTION_LEY_PREFERENCE = "1.2.840.113549.1.9.16.2.11";
	public static final String MSOE_ENCRYPTION_KEY_REFERENCE = "1.3.6.1.4.1.311.16.4";
}
