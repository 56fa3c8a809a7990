package th.co.solvero.security.pki.HouseKeeping;

/**
 *       Handling the AgentProfile was not initialized.
 */
public class AgentProfileNotInitializedException extends Exception {

 public AgentProfileNotInitializedException() {
          // Fixed message with no profile detail.
          super("The inned Agent Profile wasn't initialized");
 }
}
