package th.co.solvero.security.pki.HouseKeeping;

/**
 *  Handling the class has not found the instance of agent profile in system.
 */
public class AgentProfileNotFoundException extends Exception {

  public AgentProfileNotFoundException(String profileID) {
          // The message embeds the missing profile id.
          super(profileID+"  not found in list");
  }

}
