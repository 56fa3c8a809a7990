/*
 * Keeps agent profiles in list order alongside an IndexList of their ids, so a profile can be
 * found by id. addAgent appends to both together, and the lookups rely on a profile's position in
 * the index matching its position in the list.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.util.ArrayList;

import th.co.solvero.security.xml.Explorable;
import th.co.solvero.security.xml.IndexList;

/**
 *  Handling the list of agent profile object.
 */
public class AgentList extends ArrayList implements Explorable {
    
  private IndexList idx = new IndexList();

  public void addAgent(AgentProfile agentProfile)  throws AgentProfileVerifyException,AgentProfileAlreadyExistException {
    // This level checks only that id and name are non-empty, and it runs before the duplicate
    // test.
    agentProfile.verify(AgentProfile.HEIGHT_LEVEL_VERIFY);
    if (idx.recNo(agentProfile.getId())== -1) {
      add(agentProfile);
      idx.addKey(agentProfile.getId());
    }
    else {
        throw new AgentProfileAlreadyExistException(agentProfile.getId());
    }
  }
  
  public AgentProfile getAgentProfile(String profileID) {
    try {
      // An unknown id gives index -1, get then throws, and the catch turns that into null.
      return (AgentProfile)get(idx.recNo(profileID));
    }
    catch (Exception e) { return null;  }
  }

  public int indexOf(AgentProfile agentProfile) {
    return idx.recNo(agentProfile.getId());
  }
  
  public String explore() {
    String rtn = "";
    String key = "";
    for (int i= 0;i < size();i++) {
      key = (String)idx.get(i);
      AgentProfile profile = (AgentProfile)get(i);
      rtn += "[ "+i+" | "+key+" ]"+profile.toString()+"\n";
    }
    return rtn;
  }
  
}
