package th.co.solvero.security.pki.HouseKeeping;

/**
 *  Handling the AgentProfile failed to initialize its home directory.
 */
public class AgentProfileInitializeFailException extends Exception {

  public AgentProfileInitializeFailException(String profileID, String base) {
          // The message gives both the profile id and the base path.
          super(profileID+"  was failed to initialize home directory at "+base);
  }
}
