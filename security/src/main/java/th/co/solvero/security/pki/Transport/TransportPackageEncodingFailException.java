package th.co.solvero.security.pki.Transport;

import java.io.IOException;

/**
 * A package could not be encoded or decoded. It is an IOException, so callers of encode and
 * decode only handle IOException.
 */
public class TransportPackageEncodingFailException extends IOException {

	/**
	 * As with IOException, the message becomes the cause's toString.
	 */
	public TransportPackageEncodingFailException(Throwable cause) {
		super(cause);
	}
}
