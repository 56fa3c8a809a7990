package management;

import java.io.IOException;
import java.security.Provider;

import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Engine.SecureEngine;
import th.co.solvero.security.pki.Engine.SecureProviderType;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileVerifyException;
import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;
import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;
import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;

/**
 * Registers agents and manages their rooms: building, opening, PIN changes, profile settings and
 * erasure.
 */
public class SecureAgentManager {
	
	/**
	 * Set only by the one-argument constructor. register dereferences it, so an instance built
	 * with the no-argument constructor cannot register agents.
	 */
	private HouseKeeper house;
	
	public SecureAgentManager() {
		TCDSecureSuite.logger.debug("AGENT\tSecuerAgentManager instantiated.");
	}
	
	/**
	 * Instantiate an agent manager with the housekeeper.
	 * @param house The housekeeper controlling the agent.
	 */
	public SecureAgentManager(HouseKeeper house) {
		// Reuses the no-argument constructor so the instantiation is still logged.
		this();
		this.house = house;
	}
	
	/**
	 * Registers a new agent.
	 * @param agentId The agent's ID.
	 * @param agentName The agent's name.
	 * @param provider General security provider.
	 * @param cryptoProvider The crypto provider to be used.
	 * @param commonName Person's common name.
	 * @param country Person's country location.
	 * @param locality Person;s locality location.
	 * @param orgUnit Agents's department.
	 * @param org1 Agents's organization.
	 * @param province Agents's province.
	 * @param address Agents's address.
	 * @param email Agents's email.
	 * @throws KeeperFatalException
	 * @throws Throwable
	 */
	public void register(String agentId, String agentName, Provider provider, Provider cryptoProvider, String commonName, String country, String locality, String orgUnit, String org1, String province, String address, String email) throws KeeperFatalException, Throwable {

		// The DName constructor takes these values positionally, so the argument order must match
		// it.
		DName dName = new DName(commonName, country, locality, orgUnit, org1, province, address, email);

		SecureEngine secureEngine = new SecureEngine(provider);
		// The general provider is set first. The CRYPTO_MANAGER entry then routes that provider
		// type to cryptoProvider.
		secureEngine.setProvider(provider);
		SecureProviderType secureProviderType = SecureProviderType.getInstance(SecureProviderType.CRYPTO_MANAGER);
		secureEngine.setProvider(secureProviderType, cryptoProvider);

		AgentProfile agentProfile = new AgentProfile(agentId, agentName);
		agentProfile.setSubjectName(dName);
		// The engine and subject name are attached before registerAgent, so the registered profile
		// carries them.
		agentProfile.setEngine(secureEngine);

		house.registerAgent(agentProfile);
		TCDSecureSuite.logger.info("AGENT\tRegistered agent " + agentProfile.toString());
		
	}

	/**
	 * Constructs a new room.
	 * @param agentId The id of the a room owner.
	 * @param pin The PIN code to unlock the room.
	 * @throws KeeperFatalException
	 * @throws KeeperSoftException
	 * @throws AgentProfileNotFoundException
	 * @throws AgentProfileVerifyException
	 * @throws ConfigFailException
	 */
	public void buildRoom(String agentId, String pin) throws KeeperFatalException, KeeperSoftException, AgentProfileNotFoundException, AgentProfileVerifyException, ConfigFailException{
		
		// Uses a new HouseKeeper rather than the house field, so this works without the
		// one-argument constructor.
		HouseKeeper house = new HouseKeeper();
		Room room = house.reserveRoom(agentId);
		
		PinCode pinCode = new PinCode(pin);
		
		// The room is locked with the PIN before it is closed. signOn must later open it with the
		// same PIN.
		room.lock(pinCode);
		
		room.close();
		
		TCDSecureSuite.logger.info("AGENT\tBuilt room for " + agentId);
		
	}
	
	/**
	 * Changes the room PIN.
	 * @param room The room to be reset the PIN.
	 * @param oldPin The old PIN code of the room.
	 * @param newPin The new PIN code of the room.
	 * @throws KeeperFatalException
	 * @throws KeeperSoftException
	 */
	public void changePin(Room room, String oldPin, String newPin) throws KeeperFatalException, KeeperSoftException{
		
		PinCode oldPinCode = new PinCode(oldPin);
		PinCode newPinCode = new PinCode(newPin);
		
		room.changPIN(oldPinCode, newPinCode);
		TCDSecureSuite.logger.info("AGENT\tChanged pin.");
	}
	
	/**
	 * Sets the agent algorithm parameters, and updates the agent profile.
	 */
	public void setRoom(HouseKeeper house, Room room, String keyPairAlgoOid, int keyPairSize, String keyWrapAlgoOid, String encryptionAlgoOid, String signatureAlgoOid) throws KeeperFatalException, KeeperSoftException, AgentProfileNotFoundException, AgentProfileVerifyException, ConfigFailException {
		
		// The setters below change the owner profile object. The changes reach the housekeeper
		// only through the updateAgentProfile call at the end.
		AgentProfile agentProfile = room.getOwner();
		agentProfile.setKeyPairAlgo(keyPairAlgoOid);
		agentProfile.setKeyPairSize(keyPairSize);
		agentProfile.setKeyWrapAlgo(keyWrapAlgoOid);
		agentProfile.setEncryptionAlgo(encryptionAlgoOid);
		agentProfile.setSignatureAlgo(signatureAlgoOid);
		house.updateAgentProfile(agentProfile);
		TCDSecureSuite.logger.info("AGENT\tSet room.");
	}
	
	/**
	 * Erases the room.
	 * @param room
	 * @throws KeeperFatalException
	 * @throws KeeperSoftException
	 */
	public void wipeRoom(Room room) throws KeeperFatalException, KeeperSoftException { 
		// The log line is written before erase runs, so it appears even if erase throws.
		TCDSecureSuite.logger.info("AGENT\tWiped room.");
		room.erase();
	}

	/**
	 * Signs-on with the agent/owner ID and password.
	 * @param agentId The ID of the owner/room.
	 * @param pin The password/PIN to open the room.
	 * @return The opened room.
	 * @throws KeeperFatalException
	 * @throws KeeperSoftException
	 */
	public Room signOn(String agentId, String pin) throws KeeperFatalException, KeeperSoftException { 
		// Like buildRoom, this uses a new HouseKeeper instead of the house field.
		HouseKeeper house = new HouseKeeper();
		Room room = house.reserveRoom(agentId);
		// The room is returned already opened, ready to be passed to CryptographicManager.
		room.open(new PinCode(pin));
		TCDSecureSuite.logger.info("AGENT\tSigned on " + agentId);
		return room;
	}
	
	/**
	 * Sets the agent default certificate.
	 * @param house
	 * @param room
	 * @param certProfile
	 * @throws CertPackageException
	 * @throws IOException
	 * @throws AgentProfileNotFoundException
	 * @throws AgentProfileVerifyException
	 * @throws ConfigFailException
	 */
	public void setDefaultCertificate(HouseKeeper house, Room room, CertProfile certProfile) throws CertPackageException, IOException, AgentProfileNotFoundException, AgentProfileVerifyException, ConfigFailException {		
		// The change reaches the housekeeper only through the updateAgentProfile call that
		// follows.
		AgentProfile agent = room.getOwner();
		agent.setDefaultCertificate(certProfile);
		house.updateAgentProfile(agent);
	}
}
