/*
 * Base for failures to pick an online service destination; the one-string constructor prefixes its
 * message, and the others pass message and cause through unchanged.
 */
package th.co.solvero.security.pki.Trusted;

public class DestinationDefineFailException extends Exception {
  public DestinationDefineFailException(String message) {
    super("Online service can not define the destination, " + message);
  }

  public DestinationDefineFailException(Exception e) {
    super(e);
  }

  public DestinationDefineFailException(String message, Exception e) {
    super(message, e);
  }
}
