/*
 * Checked exception holding a message; callers must catch or declare it.
 */
package VelnoVia;

public class GWInvalidateCharacterEncodingException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWInvalidateCharacterEncodingException(String msg) 
	{
		super(msg);
	}	
}
