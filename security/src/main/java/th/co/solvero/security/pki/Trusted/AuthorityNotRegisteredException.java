/*
 * Signals that an authority is missing from the register; the message names the authority, or uses
 * fixed text when none is given.
 */
package th.co.solvero.security.pki.Trusted;

public class AuthorityNotRegisteredException extends DestinationDefineFailException {
  public AuthorityNotRegisteredException() {
    super("Authoriy not found in register");
  }

  public AuthorityNotRegisteredException(String authorityName) {
    super(authorityName + " not found in authority register");
  }
}
