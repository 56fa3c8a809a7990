package th.co.solvero.security.pki.HouseKeeping;

/**
 *   The AgentProfile verifying has a error.
 */
public class AgentProfileVerifyException extends Exception {

  public AgentProfileVerifyException(String stateName, String value) {
          // The message pairs the failed check with the value that was tested.
          super(stateName+"  wasn't verified as value "+value);
  }

}
