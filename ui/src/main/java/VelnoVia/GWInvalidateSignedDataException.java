/*
 * Checked exception that can carry a plain message or wrap another throwable as its cause.
 */
package VelnoVia;

/**
 *Exception for using invalid signed data
 */
public class GWInvalidateSignedDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public GWInvalidateSignedDataException(String s)
	{
		super(s);
	}

	public GWInvalidateSignedDataException(java.lang.Throwable th)
	{
		super(th);
	}
}
