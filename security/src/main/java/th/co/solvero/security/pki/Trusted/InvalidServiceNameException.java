/*
 * Checked exception that carries its message unchanged.
 */
package th.co.solvero.security.pki.Trusted;

public class InvalidServiceNameException extends Exception {
  public InvalidServiceNameException(String message) {
    super(message);
  }
}
