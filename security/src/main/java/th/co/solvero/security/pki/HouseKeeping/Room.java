package th.co.solvero.security.pki.HouseKeeping;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CSRProfileVerifyException;
import th.co.solvero.security.pki.Certification.CertPackage;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileNotFoundInListException;
import th.co.solvero.security.pki.Engine.SecureModule;
import th.co.solvero.security.pki.Engine.SecureProviderType;
import th.co.solvero.security.pki.Operation.CertStoreStartFailException;
import th.co.solvero.security.pki.Operation.CertStoreStopFailException;
import th.co.solvero.security.pki.Operation.CertificateFindingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreOperation;
import th.co.solvero.security.pki.Operation.TokenOperationNotSupportException;
import th.co.solvero.security.pki.Operation.TokenOperatorLockException;
import th.co.solvero.security.pki.Operation.TokenOperatorOpenException;
import th.co.solvero.security.pki.Operation.TokenOperatorOperationFailException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.service.RoomServiceDeamond;
import th.co.solvero.security.pki.service.RoomTokenChecker;
import th.co.solvero.security.xml.XMLConfigFileLoadException;
import th.co.solvero.security.xml.XMLConfigFileManipulateException;
import th.co.solvero.security.xml.XMLConfigFileNotFoundException;

/**
 * The agent's privacy room: the shared room part of BasicRoom plus the agent's tokens, the
 * operators over them and the room service daemon while the room is open.
 */
public class Room extends BasicRoom {

	private HouseKeeper keeper;
	private RoomCleaner cleaner;
	private Logger logger;

	// Tokens and the operators over them
	private TokenList tokens = new TokenList();
	private SecureModule storeModule, cryptoModule;
	private TokenOperator storeToken;
	private SecureStoreOperator storeOperator;
	private CryptoOperator cryptoOperator;
	private SecureOperator secureOperator;
	/**
	 * Kept after open so that refreshToken can reopen tokens. close sets it back to null.
	 */
	private PinCode pin;
	/**
	 * Set by erase, so that close does not touch the wiped tokens.
	 */
	private boolean erased = false;

	// Utilities
	private RoomServiceDeamond service;

	protected Room(SaveHouse house){
		super(house);
	}

	void setCleaner(RoomCleaner cleaner){
		this.cleaner = cleaner;
	}

	void setHouseKeeper(HouseKeeper keeper){
		this.keeper = keeper;
	}

	/**
	 * Loads the room as BasicRoom does, then opens its log and builds the tokens of the owner's
	 * store and crypto modules in the room folder. The store module must have a token operator.
	 */
	protected void setOwner(AgentProfile agentProfile) throws KeeperFatalException {
		try {
			super.setOwner(agentProfile);
		} catch (RoomConfigException e) {
			// Only the message of the config failure is kept.
			throw new RoomBuildException(e.getMessage());
		}
		logger = Logger.getLogger(Room.class.getName() + "." + owner.getId());
		// A room reserved again in the same process reuses its logger and appender.
		if( !logger.getAllAppenders().hasMoreElements() ){
			try {
				// This appends to logs/room.log under the room home. A failure is only traced: the
				// room still builds, and the logger has no file appender.
				logger.addAppender(new FileAppender(new PatternLayout("%d\t%p\t%m\t%n"),
						getLogLocaltion() + house.getPathSeparator() + "room.log", true));
			} catch (IOException e) {
				SaveHouse.TraceInfo("Room log can not open, " + e.toString());
			}
		}
		storeModule = owner.getEngine().getSecureModule(SecureProviderType.STORE);
		cryptoModule = owner.getEngine().getSecureModule(SecureProviderType.CRYPTO);
		// Modules with the same provider and store base share one token operator.
		storeToken = tokens.addToken(storeModule);
		if( storeToken == null )
			throw new RoomBuildException("Store provider " + storeModule.getProvider().getName() + " has no token.");
		// The crypto module may get no token of its own. In that case open takes the crypto
		// operator from the store module.
		tokens.addToken(cryptoModule);
		// This runs after load, so the room folder exists when tokens are built in it.
		File home = new File(getHome());
		Iterator itr = tokens.iterator();
		while( itr.hasNext() ){
			((TokenOperator)itr.next()).build(home);
		}
	}

	/**
	 * Unlike RoomForService, a room that is not built yet gets its folder here, so a newly
	 * registered agent can lock it right away.
	 */
	protected void load() throws RoomBuildException, RoomConfigException {
		File base = new File(getHome());
		// mkdirs also makes missing parent folders. An existing folder is left as it is.
		if( !base.exists() && !base.mkdirs() )
			throw new RoomBuildException("Can not build room folder " + base.getPath());
		super.load();
	}

	public boolean isSafe(){
		// storeToken is set in setOwner, so this is valid only on a built room.
		return storeToken.isSafe();
	}

	/**
	 * Sets the first PIN of every token of the room.
	 */
	public void lock(PinCode pin) throws RoomLockException {
		try {
			// A failing token stops the loop. Tokens before it keep the new PIN, and later ones
			// are untouched.
			Iterator itr = tokens.iterator();
			while( itr.hasNext() ){
				((TokenOperator)itr.next()).lock(pin);
			}
		} catch (TokenOperatorLockException e) {
			throw new RoomLockException(e.getMessage());
		} catch (TokenOperationNotSupportException e) {
			throw new RoomLockException(e.getMessage());
		}
	}

	public void changPIN(PinCode oldPin, PinCode newPin) throws RoomPinException {
		try {
			// The same stop-on-first-failure rule applies as in lock, so a failure can leave
			// tokens on different PINs.
			Iterator itr = tokens.iterator();
			while( itr.hasNext() ){
				((TokenOperator)itr.next()).lock(oldPin, newPin);
			}
		} catch (TokenOperatorLockException e) {
			throw new RoomPinException(e.getMessage());
		} catch (TokenOperationNotSupportException e) {
			throw new RoomPinException(e.getMessage());
		}
	}

	/**
	 * Opens every token with the PIN (null for an unsafe room), takes the operators, then starts
	 * the room service before the cert stores, since the database store registers its reloader
	 * with that service.
	 */
	public void open(PinCode pin) throws KeeperFatalException, KeeperSoftException {
		Iterator itr = tokens.iterator();
		while( itr.hasNext() ){
			((TokenOperator)itr.next()).open(owner, pin);
		}
		// The PIN is stored only after every token has opened. A failed open leaves the old value.
		this.pin = pin;
		// Token operators hand out new operator objects on every call, so they are kept here.
		storeOperator = tokens.getSecureStoreOperator(storeModule);
		cryptoOperator = tokens.getCeryptoOperator(cryptoModule);
		if( cryptoOperator == null ) cryptoOperator = tokens.getCeryptoOperator(storeModule);
		secureOperator = new SecureOperator(storeOperator, cryptoOperator);
		// The store operator gets the cert store list before the stores are started.
		storeOperator.setCertStoreList(config.getCertStoreList());

		service = new RoomServiceDeamond(this);
		// SaveHouse holds one room service. stopService clears it only while it is still this
		// room's.
		SaveHouse.setRoomService(service);
		Thread deamon = new Thread(service);
		// The service must not keep the process alive once the program is done.
		deamon.setDaemon(true);
		deamon.start();
		// The token checker is added after the thread starts, so it joins a running service.
		service.addServiceTask(new RoomTokenChecker(this));
		try {
			// When a store does not start, the service keeps running until close or erase.
			config.getCertStoreList().startCertStore();
		} catch (CertStoreStartFailException e) {
			throw new RoomOpenException(e.getMessage());
		}
	}

	/**
	 * Valid on a room that was never opened, closed already or erased; an erased room's tokens
	 * are gone and are not touched. Every step is tried, and the failures are reported together.
	 */
	public void close() throws RoomCloseException {
		String error = "";
		try {
			config.getCertStoreList().stopCertStore();
		} catch (CertStoreStopFailException e) {
			error += e.getMessage();
		}
		// This does nothing when no service runs.
		stopService();
		if( !erased ){
			try {
				tokens.closeAllToken();
			} catch (TokenOperatorOperationFailException e) {
				error += e.getMessage();
			}
		}
		// Cleared even when a step failed.
		pin = null;
		// Messages are joined with no separator.
		if( error.length() > 0 ) throw new RoomCloseException(error);
	}

	private void stopService(){
		if( service != null ){
			service.stop();
			if( SaveHouse.roomService == service ) SaveHouse.setRoomService(null);
			service = null;
		}
	}

	/**
	 * Wipes the store token, deletes the room folder and drops the owner from the house.
	 */
	public void erase() throws KeeperFatalException {
		// Stopped first, so the token checker cannot reopen the store token while it is wiped.
		stopService();
		// Only the store module's token is wiped.
		tokens.wipe(storeModule);
		erased = true;
		// Delete results are not checked, so a file that cannot be deleted stays.
		delete(new File(getHome()));
		try {
			// cleaner is set only by HouseKeeper.reserveRoom. The agent is dropped after the
			// folder is gone.
			cleaner.dropAgent(owner);
		} catch (AgentProfileNotFoundException e) {
			throw new RoomCleanException(e.getMessage());
		} catch (AgentProfileVerifyException e) {
			throw new RoomCleanException(e.getMessage());
		} catch (ConfigFailException e) {
			throw new RoomCleanException(e.getMessage());
		}
	}

	private void delete(File file){
		// listFiles gives null for a plain file, which ends the recursion. Children go first
		// because File.delete does not remove a non-empty folder.
		File[] files = file.listFiles();
		if( files != null ){
			for( int i=0; i<files.length; i++ ) delete(files[i]);
		}
		file.delete();
	}

	public void scandTokens(){
		Iterator itr = tokens.iterator();
		while( itr.hasNext() ){
			((TokenOperator)itr.next()).reloadTokens();
		}
	}

	/**
	 * Run by the room token checker: a token that is no longer open is opened again with the PIN
	 * the room was opened with.
	 */
	public void refreshToken(){
		Iterator itr = tokens.iterator();
		while( itr.hasNext() ){
			TokenOperator token = (TokenOperator)itr.next();
			if( !token.isOpened() ){
				try {
					// pin is null for an unsafe room and after close. A failure is logged, and the
					// other tokens are still tried.
					token.open(owner, pin);
				} catch (TokenOperatorOpenException e) {
					logger.warn("Token open again fail, " + e.getMessage());
				}
			}
		}
	}

	public boolean reloadCRL() throws ConfigFailException {
		// Reloads only when the register changed on disk.
		if( !crlReg.isUpdate() ) return false;
		crlList = crlReg.reload();
		return true;
	}

	public boolean updateRoomConfig() throws ConfigFailException {
		if( !config.isUpdate() ) return false;
		try {
			// The reloaded list holds new stores: the running ones stop, the new ones start.
			config.getCertStoreList().stopCertStore();
			config.reload();
			csrList = config.getProfileList();
			caList = config.getCAList();
			// storeOperator is set by open, so this needs an opened room.
			storeOperator.setCertStoreList(config.getCertStoreList());
			config.getCertStoreList().startCertStore();
		} catch (CertStoreStopFailException e) {
			throw new ConfigFailException("Reload cert stores ", e.getMessage());
		} catch (CertStoreStartFailException e) {
			throw new ConfigFailException("Reload cert stores ", e.getMessage());
		}
		return true;
	}

	/**
	 * Takes the owner's profile again from the house when the system config changed on disk.
	 */
	public boolean reloadOwner() throws XMLConfigFileLoadException, XMLConfigFileNotFoundException {
		// Returns false when the system config is unchanged. It returns true only when the owner's
		// id is still in the new list.
		if( !keeper.reloadAgent(owner) ) return false;
		Iterator itr = keeper.getAgentList();
		while( itr.hasNext() ){
			AgentProfile agent = (AgentProfile)itr.next();
			if( agent.is(owner.getId()) ){
				// owner is replaced by the reloaded profile, matched by id.
				owner = agent;
				return true;
			}
		}
		return false;
	}

	public Logger getLogger(){
		return logger;
	}

	public void traceInfo(String message){
		logger.info(message);
	}

	public SecureOperator getSecureOperator(){
		return secureOperator;
	}

	public SecureStoreOperator getSecureStoreOperator(){
		return storeOperator;
	}

	public CryptoOperator getCryptoOperator(){
		return cryptoOperator;
	}

	public CryptoPolicyTaker getCryptoPolicyTaker() throws AlgorithmSupportException {
		return new CryptoPolicyTaker(cryptoOperator.getSupportAlgorithm(), owner);
	}

	public TrustedPolicyTaker getTrustedPolicyTaker(){
		return new TrustedPolicyTaker(this);
	}

	public CertProfile[] getCertificates() throws SecureStoreException {
		return getCertificates(SecureStoreOperation.USER_CERT_GROUP);
	}

	public CertProfile[] getCaCertificates() throws SecureStoreException {
		return getCertificates(SecureStoreOperation.CA_CERT_GROUP);
	}

	public CertProfile[] getTrustedCertificates() throws SecureStoreException {
		return getCertificates(SecureStoreOperation.TRUSTED_CERT_GROUP);
	}

	private CertProfile[] getCertificates(String group) throws SecureStoreException {
		List certs = storeOperator.getCertificates(group);
		return (CertProfile[])certs.toArray(new CertProfile[certs.size()]);
	}

	/**
	 * The owner's default certificate, or else the first user certificate of the store.
	 */
	public CertProfile getFirstCertificate() throws SecureStoreException {
		CertProfile cert;
		try {
			// Any failure reading the default certificate becomes a SecureStoreException.
			cert = owner.getDefaultCertificate();
		} catch (Exception e) {
			throw new SecureStoreException("Room", "Default certificate can not be read, " + e.toString());
		}
		if( cert != null ) return cert;
		CertProfile[] certs = getCertificates();
		if( certs.length == 0 )
			throw new SecureStoreException("Room", "There is no certificate of " + owner.getId());
		// The first one in the store's order.
		return certs[0];
	}

	/**
	 * Returns null when the current cert store has no such certificate.
	 */
	public CertProfile findCertificate(X500Principal issuer, String sn)
			throws CertStoreStartFailException, CertificateFindingFailException {
		try {
			return storeOperator.getCertStoreProfile().getCertStore()
					.findCertByIssuerAndSerialNumber(issuer.getName(), sn);
		} catch (CertProfileNotFoundInListException e) {
			// Other failures pass to the caller.
			return null;
		}
	}

	public void importCertPackage(CertPackage pkg) throws CertPackageException, CertPackageTypeNotSupportException {
		storeOperator.importCertPackage(pkg);
	}

	/**
	 * The generator is set to the owner, so it uses the owner's key pair algorithm and size.
	 */
	public CSRGeneration getCSRGenerator() throws RoomOperationException {
		try {
			CSRGeneration generator = storeOperator.getCSRGenerator();
			generator.setSecureAgent(owner);
			return generator;
		} catch (SecureStoreException e) {
			throw new RoomOperationException(e.getMessage());
		} catch (CryptoTokenException e) {
			throw new RoomOperationException(e.getMessage());
		} catch (AlgorithmSupportException e) {
			throw new RoomOperationException(e.getMessage());
		}
	}

	public void keepCSR(CSRProfile csr) throws RoomOperationException {
		try {
			// csrList is replaced by the list the config returns after the write.
			csrList = config.addProfile(csr);
		} catch (ConfigFailException e) {
			throw new RoomOperationException(e.getMessage());
		} catch (XMLConfigFileManipulateException e) {
			throw new RoomOperationException(e.getMessage());
		} catch (ProfileAlreadyExistException e) {
			throw new RoomOperationException(e.getMessage());
		} catch (CSRProfileVerifyException e) {
			throw new RoomOperationException(e.getMessage());
		}
	}

	/**
	 * The authority of each CA certificate in the store: the registered one, or one built from
	 * the certificate when it is not registered.
	 */
	public Authority[] getAuthorities() throws SecureStoreException, ASN1Exception {
		CertProfile[] cas = getCaCertificates();
		Authority[] auths = new Authority[cas.length];
		for( int i=0; i<cas.length; i++ ){
			auths[i] = caList.getAuthority(Authority.getAuthorityName(cas[i]));
			// An authority built here is not added to caList.
			if( auths[i] == null ) auths[i] = Authority.getInstance(cas[i]);
		}
		return auths;
	}

	public ServiceName[] getAllServiceNames(){
		return ServiceName.getAllServiceName();
	}

	/**
	 * Registers the authority when it is not in the list yet, otherwise updates it.
	 */
	public void updateAuthority(Authority authority)
			throws ProfileAlreadyExistException, ProfileNotFoundException, ConfigFailException {
		// Matched by name through CAList.indexOf.
		if( caList.indexOf(authority) < 0 ) caList = config.addProfile(authority);
		else caList = config.updateProfile(authority);
	}

	public void removeAuthority(Authority authority) throws ProfileNotFoundException, ConfigFailException {
		caList = config.dropProfile(authority);
	}

	public CertStoreList getCertStoreList(){
		return config.getCertStoreList();
	}

	/**
	 * Writes every profile of the list, then hands the saved list to the store operator and
	 * starts its enabled stores. The list may be the room's own list changed in place, so the file
	 * is reread first to tell new profiles from saved ones. When a store does not start, the
	 * profiles saved before are written back and stay in force.
	 */
	public void save(CertStoreList list)
			throws ProfileAlreadyExistException, ConfigFailException, ProfileNotFoundException {
		try {
			// Running stores stop before the profiles are rewritten.
			config.getCertStoreList().stopCertStore();
		} catch (CertStoreStopFailException e) {
			throw new ConfigFailException("Stop cert stores ", e.getMessage());
		}
		config.reload();
		CertStoreList saved = config.getCertStoreList();
		for( int i=0; i<list.size(); i++ ){
			CertStoreProfile csp = (CertStoreProfile)list.get(i);
			if( config.getCertStoreList().indexOf(csp) > -1 ) config.updateProfile(csp);
			else config.addProfile(csp);
		}
		storeOperator.setCertStoreList(config.getCertStoreList());
		try {
			config.getCertStoreList().startCertStore();
		} catch (CertStoreStartFailException e) {
			for( int i=0; i<list.size(); i++ ){
				CertStoreProfile csp = (CertStoreProfile)list.get(i);
				// A profile saved before gets its old values back, and a new one is dropped again.
				if( saved.indexOf(csp) > -1 ) config.updateProfile((CertStoreProfile)saved.get(saved.indexOf(csp)));
				else config.dropProfile(csp);
			}
			storeOperator.setCertStoreList(config.getCertStoreList());
			throw new ConfigFailException("Start cert stores ", e.getMessage());
		}
	}
}
