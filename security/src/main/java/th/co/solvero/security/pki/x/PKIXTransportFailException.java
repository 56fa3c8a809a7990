/*
 * Checked exception for PKIX transport failures, built either around a causing exception or from a
 * message.
 */
package th.co.solvero.security.pki.x;

public class PKIXTransportFailException extends Exception
{

  public PKIXTransportFailException(Exception exception)
  {
    super(exception);
  }

  public PKIXTransportFailException(String message)
  {
    super(message);
  }

}
