/*
 * Checked exception built either from a message or from a wrapped cause, so the underlying
 * throwable stays available.
 */
package VelnoVia;

/**
 *Exception for using invalid enveloped data
 */
public class GWInvalidateEnvelopedDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWInvalidateEnvelopedDataException(String s) 
	{
		super(s);
	}
	
	public GWInvalidateEnvelopedDataException(java.lang.Throwable th)
	{
		super(th);
	}
}
