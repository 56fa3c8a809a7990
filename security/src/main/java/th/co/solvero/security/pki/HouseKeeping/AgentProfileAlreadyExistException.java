package th.co.solvero.security.pki.HouseKeeping;

/**
 *  Handling the instance of agent profile is duplicated in system.
 */
public class AgentProfileAlreadyExistException extends Exception {
  
 public AgentProfileAlreadyExistException(String profileID) {
          // The message embeds the duplicate profile id.
          super(profileID+"  was existing ");
 }

}
