/*
 * Checked exception carrying a caller-supplied message; it has no other fields.
 */
package VelnoVia;

public class GWSignatureSigningFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWSignatureSigningFailException(String msg) 
	{
		super(msg);
	}		
}
