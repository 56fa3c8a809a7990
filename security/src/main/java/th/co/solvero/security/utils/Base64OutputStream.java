package th.co.solvero.security.utils;

import java.io.PrintStream;

/**
 * Base64 (PEM) encoding stream: the one JSS provides, under the name the packages import.
 */
public class Base64OutputStream extends org.mozilla.jss.util.Base64OutputStream {
	public Base64OutputStream(PrintStream out) {
		super(out);
	}
	/**
	 * quadsPerLine sets how many four-character groups go on each output line.
	 */
	public Base64OutputStream(PrintStream out, int quadsPerLine) {
		super(out, quadsPerLine);
	}
}
