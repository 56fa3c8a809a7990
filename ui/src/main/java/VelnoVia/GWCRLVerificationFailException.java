/*
 * Checked exception that carries only a caller-supplied message string.
 */
package VelnoVia;

public class GWCRLVerificationFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWCRLVerificationFailException(String msg) 
	{
		super(msg);
	}
}
