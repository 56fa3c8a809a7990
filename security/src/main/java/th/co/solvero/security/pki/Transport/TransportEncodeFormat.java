package th.co.solvero.security.pki.Transport;

/**
 * How a package is written on the wire: DER is the raw ASN.1 bytes, PEM is the same bytes in
 * Base64 text. Each format is one shared instance, so formats compare by identity.
 */
public class TransportEncodeFormat {
	public static TransportEncodeFormat DER = new TransportEncodeFormat();
	public static TransportEncodeFormat PEM = new TransportEncodeFormat();

	/**
	 * Protected, so new formats come only from subclasses or this package.
	 */
	protected TransportEncodeFormat() {
	}
}
