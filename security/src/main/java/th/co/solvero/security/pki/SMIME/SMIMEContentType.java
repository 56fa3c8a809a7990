package th.co.solvero.security.pki.SMIME;

import java.util.StringTokenizer;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

/**
 * A MIME content type that also tells which kind of S/MIME message it announces. The part type is
 * worked out from the base type and its protocol or smime-type parameter each time it is asked.
 */
public class SMIMEContentType extends ContentType {

	/**
	 * The order of these codes matters. isInSigningLength and isInLength test ranges, so the two
	 * signed forms must stay at 1 and 2 and enveloped-data at 3.
	 */
	public static final int UNKNOWN_MESSAGE = 0;
	public static final int MULTIPART_SIGNED_MESSAGE = 1;
	public static final int PKCS7_SMIME_SIGNED_DATA_MESSAGE = 2;
	public static final int PKCS7_SMIME_ENVELOPED_DATA_MESSAGE = 3;

	/**
	 * This alternate base type is recognised when reading but never produced by the create
	 * methods.
	 */
	private static final String NS_P7MIME_CONTENT_TYPE_VALUE = "application/x-pkcs7-mime";

	public SMIMEContentType(String contentType) throws ParseException {
		super(contentType);
	}

	private SMIMEContentType(String primaryType, String subType,
			ParameterList list) {
		super(primaryType, subType, list);
	}

	/**
	 * A multipart/signed type counts only when its protocol is one of the supported signature
	 * types. A pkcs7-mime type without a known smime-type parameter is unknown.
	 */
	public int getPartType() {
		if (match(SMIMESPEC.MULTIPART_SIGN_CONTENT_TYPE_VALUE)) {
			String protocol = getParameter(SMIMESPEC.TOKEN_PROTOCOL);
			if (protocol != null) {
				// The supported protocols are one string split on semicolons. Both sides are
				// trimmed and compared ignoring case.
				StringTokenizer types = new StringTokenizer(
						SMIMESPEC.SUPPORT_MULTIPART_SIGN_CONTENT_TYPES, ";");
				while (types.hasMoreTokens()) {
					if (protocol.trim().equalsIgnoreCase(types.nextToken().trim()))
						return MULTIPART_SIGNED_MESSAGE;
				}
			}
		} else if (match(SMIMESPEC.P7MIME_CONTENT_TYPE_VALUE)
				|| match(NS_P7MIME_CONTENT_TYPE_VALUE)) {
			String smimeType = getParameter(SMIMESPEC.TOKEN_SMIME_TYPE);
			// Calling equalsIgnoreCase on the constant means a missing smime-type (null) yields
			// false instead of throwing.
			if (SMIMESPEC.P7M_SIGNEDDATA_SMIME_TYPE_VALUE
					.equalsIgnoreCase(smimeType))
				return PKCS7_SMIME_SIGNED_DATA_MESSAGE;
			if (SMIMESPEC.P7M_ENVELOPEDDATA_SMIME_TYPE_VALUE
					.equalsIgnoreCase(smimeType))
				return PKCS7_SMIME_ENVELOPED_DATA_MESSAGE;
		}
		return UNKNOWN_MESSAGE;
	}

	/**
	 * The part type is recomputed from the parameters on every call.
	 */
	public boolean is(int partType) {
		return getPartType() == partType;
	}

	/**
	 * The sub type followed by all parameters, for example
	 * <code>signed; protocol="application/pkcs7-signature"; micalg=sha1</code>, as
	 * MimeMultipart(String) expects it.
	 */
	public String getFullSubType() {
		ParameterList list = getParameterList();
		// ParameterList.toString starts each parameter with "; ", so no separator is added after
		// the sub type.
		return getSubType() + (list == null ? "" : list.toString());
	}

	/**
	 * True for the two signed forms, multipart/signed and opaque signed-data.
	 */
	public static boolean isInSigningLength(SMIMEContentType contentType) {
		int type = contentType.getPartType();
		return type >= MULTIPART_SIGNED_MESSAGE
				&& type <= PKCS7_SMIME_SIGNED_DATA_MESSAGE;
	}

	/**
	 * True for every S/MIME message this package handles, signed or enveloped.
	 */
	public static boolean isInLength(SMIMEContentType contentType) {
		int type = contentType.getPartType();
		return type >= MULTIPART_SIGNED_MESSAGE
				&& type <= PKCS7_SMIME_ENVELOPED_DATA_MESSAGE;
	}

	/**
	 * The boundary is not part of it; MimeMultipart adds its own.
	 */
	public static SMIMEContentType createMultipartSignContentType(String micalg) {
		ParameterList list = new ParameterList();
		list.set(SMIMESPEC.TOKEN_PROTOCOL, SMIMESPEC.MULTIPART_SIGN_PROTOCOL_VALUE);
		list.set(SMIMESPEC.TOKEN_DIGESTALGOL, micalg);
		return create(SMIMESPEC.MULTIPART_SIGN_CONTENT_TYPE_VALUE, list);
	}

	public static SMIMEContentType createP7MSignedDataContentType() {
		ParameterList list = new ParameterList();
		list.set(SMIMESPEC.TOKEN_SMIME_TYPE,
				SMIMESPEC.P7M_SIGNEDDATA_SMIME_TYPE_VALUE);
		list.set(SMIMESPEC.TOKEN_NAME, SMIMESPEC.P7MIME_NAME_VALUE);
		return create(SMIMESPEC.P7MIME_CONTENT_TYPE_VALUE, list);
	}

	public static SMIMEContentType createP7MEnvelopedDataContentType() {
		ParameterList list = new ParameterList();
		list.set(SMIMESPEC.TOKEN_SMIME_TYPE,
				SMIMESPEC.P7M_ENVELOPEDDATA_SMIME_TYPE_VALUE);
		list.set(SMIMESPEC.TOKEN_NAME, SMIMESPEC.P7MIME_NAME_VALUE);
		return create(SMIMESPEC.P7MIME_CONTENT_TYPE_VALUE, list);
	}

	public static SMIMEContentType createP7SContentType() {
		ParameterList list = new ParameterList();
		list.set(SMIMESPEC.TOKEN_NAME, SMIMESPEC.P7S_NAME_VALUE);
		return create(SMIMESPEC.P7S_CONTENT_TYPE_VALUE, list);
	}

	private static SMIMEContentType create(String baseType, ParameterList list) {
		// baseType must contain a slash, because without one substring(0, -1) throws.
		int slash = baseType.indexOf('/');
		return new SMIMEContentType(baseType.substring(0, slash),
				baseType.substring(slash + 1), list);
	}
}
