package th.co.solvero.security.utils;

import java.io.InputStream;

/**
 * Base64 (PEM) decoding stream: the one JSS provides, under the name the packages import.
 */
public class Base64InputStream extends org.mozilla.jss.util.Base64InputStream {
	/**
	 * Adds no behaviour; all decoding happens in the JSS superclass.
	 */
	public Base64InputStream(InputStream in) {
		super(in);
	}
}
