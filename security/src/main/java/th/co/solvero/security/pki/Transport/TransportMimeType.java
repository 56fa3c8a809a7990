/*
 * Fixed catalogue of MIME types, each paired with a file extension. The constructor is protected,
 * so outside this package only subclasses can make new instances, and each listed type is one
 * shared object.
 */
package th.co.solvero.security.pki.Transport;

/**
 * MIME types of the packages carried by the transport, each with the file extension used to name
 * it. MUTIPART and APPLICATION are plain prefixes for matching a content type.
 */
public class TransportMimeType {
	/**
	 * Both prefixes end in a slash, so they match whole primary types: "multipart/" matches
	 * multipart/form-data, multipart/mixed and multipart/signed.
	 */
	public static String MUTIPART = "multipart/";
	public static String APPLICATION = "application/";

	/**
	 * The entries with an empty extension are exactly the multipart ones; every application type
	 * has a non-empty extension.
	 */
	public static TransportMimeType MUTIPART_FORM = new TransportMimeType("multipart/form-data", "");
	public static TransportMimeType MUTIPART_MIX = new TransportMimeType("multipart/mixed", "");
	public static TransportMimeType CRL = new TransportMimeType("application/pkix-crl", "crl");
	public static TransportMimeType CSR = new TransportMimeType("application/pkcs10", "p10");
	public static TransportMimeType CERTITICATE = new TransportMimeType("application/pkix-cert", "cer");
	public static TransportMimeType OCSP_REQUEST = new TransportMimeType("application/ocsp-request", "orq");
	public static TransportMimeType OCSP_RESPONSE = new TransportMimeType("application/ocsp-response", "ors");
	public static TransportMimeType TIMESTAMP_SIGNING_REQUEST = new TransportMimeType("application/timestamp-query", "tsq");
	public static TransportMimeType TIMESTAMP_SIGNING_RESPONSE = new TransportMimeType("application/timestamp-reply", "tsr");
	public static TransportMimeType SMIME_MULTIPART_SIGN = new TransportMimeType("multipart/signed", "");
	public static TransportMimeType SMIME_P7S = new TransportMimeType("application/pkcs7-signature", "p7s");
	/**
	 * Both signature types map to p7s, so the extension alone cannot tell which of the two was
	 * used.
	 */
	public static TransportMimeType SMIME_NSP7S = new TransportMimeType("application/x-pkcs7-signature", "p7s");
	public static TransportMimeType SMIME_P7M = new TransportMimeType("application/pkcs7-mime", "p7m");

	private String mimeType;
	private String extension;

	protected TransportMimeType(String mime, String ext) {
		mimeType = mime;
		extension = ext;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Given without a leading dot, for example "crl" for CRL.
	 */
	public String getExtension() {
		return extension;
	}
}
