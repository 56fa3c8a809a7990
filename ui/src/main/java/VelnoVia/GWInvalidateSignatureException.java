/*
 * Checked exception type whose only state is the supplied message.
 */
package VelnoVia;

public class GWInvalidateSignatureException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWInvalidateSignatureException(String msg) 
	{
		super(msg);
	}
	
}
