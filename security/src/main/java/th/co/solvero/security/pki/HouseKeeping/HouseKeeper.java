/*
 * Loads the system configuration, opens the house it names and hands out rooms for agents. The
 * agent list is cached from the configuration. It is replaced by the list that each register,
 * update or remove call returns, or by a reload when the config file has changed. getMyRoom ties
 * these steps together: it registers the current user's profile, reserves a room, and opens it
 * with a PIN from the authenticator when the room is safe.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.util.Iterator;

import th.co.solvero.OperationCancelException;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.xml.XMLConfigFileLoadException;
import th.co.solvero.security.xml.XMLConfigFileManipulateException;
import th.co.solvero.security.xml.XMLConfigFileNotFoundException;

public class HouseKeeper{
	private SaveHouse house;
	private SysConfig config;
	private AgentList agentList;
	/**
	 * Package-visible; when it is null, getMyRoom creates a FormKeeperAuthenticator and keeps it
	 * for later calls.
	 */
	KeeperAuthenticator authenticator;
	
	public HouseKeeper() throws KeeperFatalException{


		//Init SysConfig and Agent list
		try {
			// The config is read from the conf folder under the system base, and any exception
			// while loading it becomes a KeeperFatalException.
			config = new SysConfig(SaveHouse.getSysBase()+SaveHouse.FS+"conf");
		} catch (Exception e) {
			throw new KeeperFatalException("sysConfig",e.toString());
		}
		house = config.getHouse();
		agentList = config.getAgentList();
		// The house is opened once here, before any room is reserved from it.
		house.open();
	}
	
	public Iterator getAgentList(){
		return agentList.iterator();
	}
	public void registerAgent(AgentProfile agent) throws XMLConfigFileManipulateException, AgentProfileVerifyException, AgentProfileAlreadyExistException, ConfigFailException  {
		// The config returns the updated list, which replaces the cached one so that getAgentList
		// and room lookups see the change.
		AgentList al = config.addAgent(agent);
		agentList = al;
		
	}
	public void updateAgentProfile(AgentProfile profile) throws AgentProfileNotFoundException, AgentProfileVerifyException, ConfigFailException {
		
		AgentList al = config.updateAgent(profile);
		agentList = al;
	}
	public void removeAgentProfile(AgentProfile profile) throws AgentProfileNotFoundException, AgentProfileVerifyException, ConfigFailException {
		AgentList al = config.dropAgent(profile);
		agentList = al;
	}
	/**
	 * Reloads only when the config file changed on disk. Assigning agent only changes the local
	 * variable, so the caller's object stays as it was.
	 */
	public boolean reloadAgent(AgentProfile agent) throws XMLConfigFileLoadException, XMLConfigFileNotFoundException {
		if(config.isUpdate()){
			config.reload();
			agentList = config.getAgentList();
			AgentProfile ap = (AgentProfile)agentList.getAgentProfile(agent.getId());
			agent = ap;
			return true;
		}else 
			return false;
	}
	
	public Room reserveRoom(String agentId) throws KeeperFatalException, KeeperSoftException  {
		AgentProfile agentProfile =  (AgentProfile)agentList.getAgentProfile(agentId);
		// Each call creates a new Room, and its cleaner and keeper links point back to this
		// keeper.
		Room room = new Room(house);
		room.setCleaner(new RoomCleaner(this));
		room.setOwner(agentProfile);
		room.setHouseKeeper(this);
		return room;
	}
	public RoomForService getRoomForService(String agentId) throws KeeperFatalException, RoomConfigException  {
		AgentProfile agentProfile =  (AgentProfile)agentList.getAgentProfile(agentId);
		// Unlike reserveRoom, a service room gets only an owner, with no cleaner or keeper link.
		RoomForService room = new RoomForService(house);
		room.setOwner(agentProfile);
		return room;
		
	}
	public String getHelpLocaltion(){
		return SaveHouse.getSysBase() + house.getPathSeparator() + "help";
	}
	public void setAuthenticator(KeeperAuthenticator authenticator) {
		this.authenticator = authenticator;
	}
	public Room getMyRoom() throws  AgentProfileVerifyException, KeeperFatalException, KeeperSoftException, OperationCancelException {
		  Room myRoom = null;
		  AgentProfile myAgent = AgentProfile.getMyProfile();
		  try {
			registerAgent(myAgent);
		} catch (AgentProfileAlreadyExistException e) {
			
		} catch (XMLConfigFileManipulateException e) {
			throw new KeeperFatalException(e);
		} catch (ConfigFailException ex) {
			throw new KeeperFatalException(ex);
		}
		  myRoom = reserveRoom(myAgent.getId());
		  // Safe rooms need a PIN, while other rooms are opened with null. Cancelling the PIN
		  // prompt propagates as OperationCancelException.
		  if(myRoom.isSafe()){
			 if(authenticator == null ){
				 authenticator = new FormKeeperAuthenticator();
			 }
			 PinCode pin = authenticator.getOpenPinCode(myAgent.getId());
			 myRoom.open(pin);
		  }else{
			  myRoom.open(null);
		  }
		return myRoom;
	}
	

}
