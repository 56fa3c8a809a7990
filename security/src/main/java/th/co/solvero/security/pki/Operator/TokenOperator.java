/*
 * Base class for token operators that tie a SecureModule to a folder on disk and track a
 * life-cycle state. build checks the folder, derives the token folder from the module's
 * "StoreBase" value and moves the state to STATE_BUILDED; close moves it to STATE_CLOSED. The open
 * flag is separate from the state and changes only through setOpenStatus. Subclasses must supply
 * open with an agent profile and lock with new and current PINs. The other operations here do
 * nothing or return fixed values unless overridden.
 */
package th.co.solvero.security.pki.Operator;

import java.io.File;
import java.security.Provider;

import th.co.solvero.security.pki.Engine.SecureModule;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.Operation.TokenOperation;
import th.co.solvero.security.pki.Operation.TokenOperationNotSupportException;
import th.co.solvero.security.pki.Operation.TokenOperatorBuildException;
import th.co.solvero.security.pki.Operation.TokenOperatorLockException;
import th.co.solvero.security.pki.Operation.TokenOperatorOpenException;
import th.co.solvero.security.pki.Operation.TokenOperatorOperationFailException;
import th.co.solvero.security.pki.PinCode;

public abstract class TokenOperator implements TokenOperation{
	/**
	 * The values rise in step order so that isBuilded can compare with >=; state starts at
	 * STATE_INIT because an int field defaults to 0.
	 */
	public static final int STATE_INIT 		= 0;
	public static final int STATE_BUILDED 	= 1;
	public static final int STATE_OPEN 		= 2;
	public static final int STATE_CLOSED 	= 3;
	/**
	 * Stays null until build succeeds.
	 */
	private File tokenFolder = null;
	
	protected SecureModule module;
	protected int state;
	protected boolean openned = false;
	
/**
 * Constructor of TokenOperator 
 * 
 * @param module
 * 			the SecureModule 
 */	
	public TokenOperator(SecureModule module)
	{
		this.module = module;
	}
	public String about() {
		return "Secure Provider :" + module.getProvider().getInfo();
	}

	public void reloadTokens()
	{
	}
	/**
	 * A null folder throws NullPointerException. The checks run in order (exists, is a directory,
	 * readable and writable), and the first one that fails throws and leaves state and tokenFolder
	 * unchanged.
	 */
	public void build(java.io.File safeFolder) throws TokenOperatorBuildException
	{
		// The state is set to built only after validation succeeds.
		if(!safeFolder.exists()){
			throw new TokenOperatorBuildException(
					module.getProvider(),
					"The safeFolder is not exist , the folder must prepaired ");
		}else if(!safeFolder.isDirectory()){
			throw new TokenOperatorBuildException(
					module.getProvider(),
					"The safeFolder is not correctly ,object must be directory ");
		}
		if(!safeFolder.isDirectory()){
			throw new TokenOperatorBuildException(
					module.getProvider(),
					"The safeFolder is not correctly ,object must be directory ");
		}else if(!(safeFolder.canRead() && safeFolder.canWrite())){
			throw new TokenOperatorBuildException(
					module.getProvider(),
					"The safeFolder is not accessibility ,no correcly permission ");
		}
		else{
			if(module.getValue("StoreBase")== null){
				tokenFolder = safeFolder;
			}else{
				// With safeFolder /data and StoreBase "tok", the token folder is /data/tok,
				// created with mkdir if absent; mkdir makes one level only, so a StoreBase naming
				// nested missing folders fails here.
				tokenFolder = new File(safeFolder,module.getValue("StoreBase"));
				if(!tokenFolder.exists()){
					if(!tokenFolder.mkdir())
						throw new TokenOperatorBuildException(module.getProvider(),
								"Token folder create fail ");
				}
			}		
			state = STATE_BUILDED;
		}			
	}
	
	public void close() throws TokenOperatorOperationFailException
	{
		state = STATE_CLOSED;
	}
	public boolean isBuilded()
	{
		// STATE_OPEN and STATE_CLOSED also count as built, so a closed operator still reports
		// true.
		if(state >= STATE_BUILDED){
			return true;
		}else{
			return false;
		}
	}
	public boolean isOpened()
	{
		// Reflects only setOpenStatus; close does not clear it.
		return openned;
	}
	public boolean isSafe()
	{
		return true;
	}
	
	public abstract void lock(PinCode newPin,PinCode curenPin) throws TokenOperatorLockException,TokenOperationNotSupportException;
	public void lock(PinCode newPin)throws TokenOperatorLockException,TokenOperationNotSupportException
	{		
	}
	public void open(PinCode pin) throws TokenOperatorOpenException
	{	
	}
	public abstract void open(AgentProfile device_profile, PinCode PIN) throws TokenOperatorOpenException;
	public void wipe() throws TokenOperatorOperationFailException
	{
	}
	public CryptoOperator getCeryptoOperator()
	{
		// Returns null here, as getStoreOperator below does; only a subclass override supplies an
		// operator.
		return null;
	}
	public SecureStoreOperator getStoreOperator()
	{
		return null;
	}

	/**
	 * Overloads equals(Object) rather than overriding it, so it is picked only when the argument's
	 * static type is TokenOperator or SecureModule; a null operator throws NullPointerException.
	 */
	public boolean equals(TokenOperator oper){
		return equals(oper.getSecureModule());
	}
	public boolean equals(SecureModule pModule){
		// Two operators match when the provider names and the StoreBase values are equal; two
		// null StoreBase values count as equal.
		if(module.getProvider().getName().equals(pModule.getProvider().getName())
				&&(module.getValue("StoreBase") == null
					? pModule.getValue("StoreBase") == null
					: module.getValue("StoreBase").equals(pModule.getValue("StoreBase")))){
			return true;
		}else{
			return false;
		}
	}
	public SecureModule getSecureModule(){
		return module;
	}
	public void setPasswordCalledBack(Object pCalledBack) throws TokenOperatorOperationFailException{
		
	}
	public File getTokenFolder()
	{
		return tokenFolder;
	}
	
	protected Provider getSecureProvider()
	{
		return module.getProvider();
	}
	protected void setOpenStatus(boolean status)
	{
		// Only subclasses call this; the base class never sets the flag itself.
		openned = status;
	}
}
