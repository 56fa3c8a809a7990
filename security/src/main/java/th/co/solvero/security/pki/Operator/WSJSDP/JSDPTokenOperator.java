/*
 * Adapts a PKCS#11 token reached through the JSDP provider to the TokenOperator lifecycle. The
 * constructor reads the slot and registers the provider, build creates the Token and a JSDP
 * KeyStore, open logs in and loads the keystore, and close flushes it. The crypto and store
 * operators handed out later wrap the same token and keystore, so build must run before any other
 * call. Token errors are translated into the operator exception types, and lock and open pick the
 * type from the kind of failure.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import com.entegrity.jsdp.security.provider.JSDP;
import com.entegrity.jsdp.security.token.PasswordBlockedException;
import com.entegrity.jsdp.security.token.Token;
import com.entegrity.jsdp.security.token.TokenException;
import com.entegrity.jsdp.security.token.TokenTypeNotSupportedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;
import java.util.Properties;

import th.co.solvero.security.pki.Engine.SecureModule;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.Operation.TokenOperationNotSupportException;
import th.co.solvero.security.pki.Operation.TokenOperatorBuildException;
import th.co.solvero.security.pki.Operation.TokenOperatorLockException;
import th.co.solvero.security.pki.Operation.TokenOperatorOpenException;
import th.co.solvero.security.pki.Operation.TokenOperatorOperationFailException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.utils.SysEnv;

public class JSDPTokenOperator extends TokenOperator {

	public static String TOKEN_CLASS = "com.entegrity.jsdp.security.token.pkcs11.PKCS11TokenSpi";

	public static String SOLARIS_DRIVER = "wspkcs11d.so";

	public static String WIN_DRIVER = "wspkcs11d.dll";

	private String dynamic_lib = null;

	private Properties tokenProperties;

	private Token token;

	private KeyStore keyStore;

	private String slotno;

	/**
	 * Reads the slot ordinal from the module's SLOTORFINAL value; if that value is absent, string
	 * concatenation in build writes the text "null" into slotOrdinal.
	 */
	public JSDPTokenOperator(SecureModule module) {
		super(module);
		slotno = module.getValue("SLOTORFINAL");
		JSDP.addAsProvider();
	}

	@Override
	public boolean equals(TokenOperator oper) {
		// Returns true only when the base comparison passes and both modules name the same
		// StoreBase and slot.
		if (super.equals(oper)) {
			SecureModule pm = oper.getSecureModule();
			SecureModule tm = getSecureModule();
			// Both modules must define SLOTORFINAL, otherwise calling equals on a null value
			// throws; two null StoreBase values count as equal.
			if (java.util.Objects.equals(tm.getValue("StoreBase"), pm.getValue("StoreBase"))
					&& tm.getValue("SLOTORFINAL").equals(pm.getValue("SLOTORFINAL"))) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	@Override
	public String about() {
		return super.about();
	}

	@Override
	public void build(File safeFolder) throws TokenOperatorBuildException {
		super.build(safeFolder);
		// The driver name is chosen by operating system; on any OS other than Solaris or Windows
		// the name property stays an empty string.
		String dynamic_lib = "", os = SysEnv.getOSName();
		if (os.equalsIgnoreCase(SysEnv.OS_SOLARIS)) {
			dynamic_lib = SOLARIS_DRIVER;
		} else if (os.equalsIgnoreCase(SysEnv.OS_WINDOWS)) {
			dynamic_lib = WIN_DRIVER;
		}
		tokenProperties = new Properties();
		tokenProperties.setProperty("class", TOKEN_CLASS);
		tokenProperties.setProperty("name", dynamic_lib);
		tokenProperties.setProperty("slotOrdinal", "" + slotno);
		try {
			token = Token.getInstance(tokenProperties);
		} catch (TokenTypeNotSupportedException e) {
			throw new TokenOperatorBuildException(getSecureProvider(), JSDPErrorMessage.getErrorMessage(e));
		}
		// The keystore is requested from the module's own provider, and its failure message is
		// passed on unchanged rather than through the JSDP error mapping.
		try {
			keyStore = KeyStore.getInstance("JSDP", getSecureProvider());
		} catch (KeyStoreException e) {
			throw new TokenOperatorBuildException(getSecureProvider(), e.getMessage());
		}
	}

	@Override
	public void open(PinCode pin) throws TokenOperatorOpenException {
		super.open(pin);
		try {
			// Logs in with the PIN bytes first. It then serializes the same token properties
			// (class, name, slotOrdinal) to text and feeds them to KeyStore.load as its input
			// stream, with the PIN characters as the password. The open flag is set only after
			// both steps succeed.
			token.login(pin.getBytes());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			tokenProperties.store(baos, null);
			String s = baos.toString();
			baos.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
			keyStore.load(bais, pin.getPassword());
			bais.close();
			setOpenStatus(true);
		} catch (PasswordBlockedException e) {
			throw new TokenOperatorOpenException(getSecureProvider(),
					"Password Blocked was occurred when try to login," + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new TokenOperatorOpenException(getSecureProvider(), e.toString());
		} catch (TokenException e) {
			throw new TokenOperatorOpenException(getSecureProvider(), JSDPErrorMessage.getErrorMessage(e));
		} catch (Exception e) {
			throw new TokenOperatorOpenException(getSecureProvider(), e.getMessage());
		}
	}

	@Override
	public void open(AgentProfile agent, PinCode pin) throws TokenOperatorOpenException {
		// Joins agent id and PIN with one space and opens with the result, e.g. id "A1" and PIN
		// "1234" give the passphrase "A1 1234".
		String passphase = agent.getId() + " " + new String(pin.getPassword());
		open(new PinCode(passphase));
	}

	@Override
	public void close() throws TokenOperatorOperationFailException {
		super.close();
		try {
			// The flush runs only while open; a failure is printed rather than thrown, which
			// leaves the open flag set.
			if (isOpened()) {
				keyStore.store(null, null); // flush
				setOpenStatus(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public CryptoOperator getCeryptoOperator() {
		// Each call builds a new wrapper over the shared token (plus the keystore for the store
		// operator), so both are null until build has run.
		return new JSDPCryptoOperator(token);
	}

	@Override
	public SecureStoreOperator getStoreOperator() {
		return new JSDPStoreOperator(token, keyStore);
	}

	@Override
	public boolean isSafe() {
		return true;
	}

	@Override
	public void lock(PinCode pin, PinCode setPin) throws TokenOperatorLockException, TokenOperationNotSupportException {
		try {
			token.changePassword(pin.getBytes(), setPin.getBytes());
		} catch (TokenException e) {
			// The not-supported case is recognised only by this text inside the token's message;
			// every other failure becomes a lock exception.
			String message = e.getMessage();
			if (message.indexOf("ChangePassword is not supported") > -1) {
				throw new TokenOperationNotSupportException(getSecureProvider(), message);
			} else {
				throw new TokenOperatorLockException(getSecureProvider(), message);
			}
		}
	}

	@Override
	public void lock(PinCode pin) throws TokenOperatorLockException, TokenOperationNotSupportException {
		// Calls the two-argument form with an old PIN built from a new one-element char array.
		PinCode nulPin = new PinCode(new char[1]);
		lock(nulPin, pin);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void wipe() throws TokenOperatorOperationFailException {
		super.wipe();
		try {
			// Removes keys, then certificates, then data objects; the first failure stops the
			// wipe, leaves the later groups in place, and is wrapped in an operation-fail
			// exception.
			Enumeration enu = token.getKeys().keys();
			while (enu.hasMoreElements()) {
				String alias = (String) enu.nextElement();
				token.removeKey(alias);
			}
			enu = token.getCertificates().keys();
			while (enu.hasMoreElements()) {
				String alias = (String) enu.nextElement();
				token.removeCertificate(alias, true);
			}
			enu = token.getDataObjects().keys();
			while (enu.hasMoreElements()) {
				String alias = (String) enu.nextElement();
				token.removeDataObject(alias, true);
			}
		} catch (Exception e) {
			throw new TokenOperatorOperationFailException(getSecureProvider(), "Fail to wipe all entry on token,"
					+ e.getMessage());
		}
	}
}
