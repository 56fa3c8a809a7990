package th.co.solvero.security.pki.HouseKeeping;

/**
 *   Handling the AgentProfile has fatal error in the implementation.
 */
public class AgentProfileException extends Exception {

  public AgentProfileException(String profileID) {
          // The message embeds the profile id.
          super(profileID+"  was invalidate ");
  }

}
