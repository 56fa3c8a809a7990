/*
 * Resolves an agent's room folder from its room type and the house paths, then loads the room
 * config, CSR list, CA list and CRL register from it. setOwner must run first: it sets the room
 * type and owner that getHome reads, then calls load, which subclasses can override. Missing
 * config or CRL files are created and read again; every other load failure becomes a
 * RoomConfigException. The lookups afterward read the lists that load filled in.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.io.File;
import java.util.ArrayList;

import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.Trusted.TrustedPolicies;
import th.co.solvero.security.xml.XMLConfigEngineException;
import th.co.solvero.security.xml.XMLConfigFileLoadException;
import th.co.solvero.security.xml.XMLConfigFileNotFoundException;
import th.co.solvero.security.xml.XMLRecordDataException;

/**
 * A room is the per-agent store, holding its config, its certificate authorities (CAs) and its
 * CRLs, resolved under the house by agent type. Room and RoomForService share this part.
 */
public abstract class BasicRoom {
	
	protected AgentProfile owner;
	protected SaveHouse house;
	protected RoomType roomType;
	protected RoomConfig config;
	protected CSRList csrList;
	protected CAList caList;
	
	// CRL Tools
	protected CRLRegister crlReg;
	protected CRLList crlList;

	protected BasicRoom(SaveHouse house){
		this.house = house;
	}
	
	
	/**
	 * A null profile fails at once, and an agent type with no room type is reported as a
	 * KeeperFatalException. The owner and roomType are set before load because getHome needs both.
	 */
	protected void setOwner(AgentProfile agentProfile) throws KeeperFatalException, RoomConfigException{
		if( agentProfile == null ) throw new KeeperFatalException("Room","Can not applied undefine agency .");
		try {
			this.roomType = RoomType.getInstance(agentProfile.getAgentType());
			this.owner = agentProfile;
			this.load();
		} catch (RoomTypeNotSuppliedException e) {
			throw new KeeperFatalException("Room"
					,e.toString());
		}
	}
	
	protected String getHome(){
		// Location I, in any case, puts the room in .CryptOGA under the house home, so the path
		// does not depend on the agent id. Any other location gives roomBase plus the id: base
		// /rooms, id A1 and separator / give /rooms/A1.
		if ( roomType.getLocation().equalsIgnoreCase("I") )
		{
			return house.getHome()+house.getPathSeparator()+".CryptOGA";
		}
		else
		{
			return house.getRoomBase()+house.getPathSeparator()+owner.getId();
		}
		
	}
	
	public String getLogLocaltion(){
		return getHome() + house.getPathSeparator() + "logs";
	}
	
	public String getHelpLocaltion(){
		// Help sits under the room base for every room type, unlike the log folder, which follows
		// getHome.
		return house.getRoomBase() + house.getPathSeparator() + "help";
	}

	public String getOsHome() {
		return house.getHome();
	}
	
	
	protected void load() throws RoomBuildException, RoomConfigException{
		boolean storeStatus = true;
		// Checked before anything is read: a closed house or a missing folder stops the load, and
		// no file is created in that case.
		if( !house.isOpened() ) throw new RoomBuildException("House was not opened.");
		String storeBase = getHome();
		File base = new File(storeBase);
		
		if(!base.exists()){
			throw new RoomBuildException("Room is not build yet");
		}
		try {
			config = new RoomConfig(storeBase);
			csrList = config.getProfileList();
			caList = config.getCAList();
		} catch (XMLConfigFileNotFoundException e) {
			try {
				// Only a missing file is recreated; the new file is read back through the normal
				// constructor so the lists come from disk.
				RoomConfig.initConfigFile(storeBase);
				config = new RoomConfig(storeBase);
				csrList = config.getProfileList();
				caList = config.getCAList();
			} catch (Exception ex ) {
				throw new RoomConfigException(ex.toString());
			}
		} catch (ConfigFailException e) {
			throw new RoomConfigException(e.toString());
		} catch (XMLConfigFileLoadException e) {
			throw new RoomConfigException(e.toString());
		} catch (XMLRecordDataException e) {
			throw new RoomConfigException(e.toString());
		} catch (XMLConfigEngineException e) {
			throw new RoomConfigException(e.toString());
		}
		try {
				crlReg = new CRLRegister(storeBase);
				crlList = crlReg.getProfileList();
			}
			catch(XMLConfigFileNotFoundException e){
				try{
					CRLRegister.initConfigFile(storeBase);
					crlReg = new CRLRegister(storeBase);
					crlList = crlReg.getProfileList();
				} catch(Exception ex){
					throw new RoomConfigException(ex.toString());
				}
			} catch (ConfigFailException e2) {
				throw new RoomConfigException(e2.toString());
			} catch (XMLConfigFileLoadException e2) {
				throw new RoomConfigException(e2.toString());
			} catch (XMLRecordDataException e2) {
				throw new RoomConfigException(e2.toString());
			} catch (XMLConfigEngineException e) {
				throw new RoomConfigException(e.toString());
			}
	}
	

	public Authority[] getAuthoritiesByService(ServiceName service) {
		// Keeps the CA list order and gives an empty array when no authority serves the service.
		ArrayList ats = new ArrayList();
		for ( int i=0; i < caList.size(); i++ )
		{
			Authority au = (Authority)caList.get(i);
			if ( au.isServe(service) ) { ats.add(au); }
		}
		
		Authority[] aus = new Authority[ats.size()];
		for ( int i=0; i < aus.length; i++ )
		{
			aus[i] = (Authority)ats.get(i);
		}
		return aus;
	}
	
	
	public Authority getAuthority(String name) {
		return caList.getAuthority(name);
	}

	public CAList getCAList() {
		return caList;
	}

	
	public void setTrustedPolicies(TrustedPolicies tp)throws ConfigFailException {
		config.applyTrustedPolicies(tp);
	}

	public TrustedPolicies getTrustedPolicies() {
		return config.getTrustedPolicies();
	}
	
	public CRLList getCRLList(){
		return crlList;
	}
	
	public AgentProfile getOwner(){
		return owner;
	}
}
