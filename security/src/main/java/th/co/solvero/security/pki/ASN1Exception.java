package th.co.solvero.security.pki;

/**
 * ASN.1 encoding or decoding failed; the message carries the text of the cause.
 */
public class ASN1Exception extends Exception {
	static final long serialVersionUID = 1L;
	public ASN1Exception(String message) {
		super(message);
	}
	public ASN1Exception(Throwable e) {
		// The cause is chained, and its toString, which includes its class name, becomes the
		// message.
		super(e.toString(), e);
	}
}
