/*
 * An IOException with a message only, caught by any IOException handler.
 */
package th.co.solvero.security.pki.Transport;

import java.io.IOException;

public class TransportPackageLoadingException extends IOException {

	public TransportPackageLoadingException(String message) {
		super(message);
	}
}
