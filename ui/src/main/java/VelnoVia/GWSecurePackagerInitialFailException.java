/*
 * Checked exception with a single constructor taking a message text.
 */
package VelnoVia;

public class GWSecurePackagerInitialFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWSecurePackagerInitialFailException(String msg) 
	{
		super(msg);
	}		
}
