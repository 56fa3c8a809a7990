/*
 * Declares the lifecycle of a PIN-protected token: build from a login cache file, open with a PIN
 * (optionally with an agent profile), lock, then close or wipe. isBuilded, isOpened and isSafe
 * report its state, and getters expose the store and crypto operators, secure module and token
 * folder.
 */
package th.co.solvero.security.pki.Operation;

import java.io.File;

import th.co.solvero.security.pki.Engine.SecureModule;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.PinCode;

public interface TokenOperation {

	void build(File loginCache) throws TokenOperatorBuildException;

	void open(PinCode Pin) throws TokenOperatorOpenException;

	void open(AgentProfile auth, PinCode Pin) throws TokenOperatorOpenException;

	/**
	 * Both lock variants may throw TokenOperationNotSupportException when an implementation cannot
	 * lock.
	 */
	void lock(PinCode Pin) throws TokenOperatorLockException, TokenOperationNotSupportException;

	void lock(PinCode oldPin, PinCode Pin) throws TokenOperatorLockException, TokenOperationNotSupportException;

	boolean isSafe();

	boolean isOpened();

	boolean isBuilded();

	void close() throws TokenOperatorOperationFailException;

	void wipe() throws TokenOperatorOperationFailException;

	void reloadTokens();

	SecureStoreOperator getStoreOperator();

	CryptoOperator getCeryptoOperator();

	SecureModule getSecureModule();

	String about();

	File  getTokenFolder();
	
	void setPasswordCalledBack (Object o) throws TokenOperatorOperationFailException;
}
