/*
 * Checked exception passing its message string straight to Exception.
 */
package VelnoVia;

public class GWSecureTokenInitialFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWSecureTokenInitialFailException(String msg) 
	{
		super(msg);
	}		
}
