/*
 * Signals that no authority offers a service, optionally naming that service in the message.
 */
package th.co.solvero.security.pki.Trusted;

public class NoAuthorityToServeException extends DestinationDefineFailException {
  public NoAuthorityToServeException() {
    super("There are no any authority take service");
  }

  public NoAuthorityToServeException(String serviceName) {
    super("There are no any authority take " + serviceName + "'s service");
  }
}
