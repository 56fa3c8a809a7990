/*
 * Checked exception whose only constructor takes a message string.
 */
package VelnoVia;

public class GWUnableOpenEnvelopedDataException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public GWUnableOpenEnvelopedDataException(String msg) 
	{
		super(msg);
	}
}
