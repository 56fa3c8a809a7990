/*
 * Describes a fixed set of token and hardware-module drivers, each with a module name, an optional
 * Windows library file name, an optional Unix library file name, an optional PIN prefix and an
 * autocheck flag. The static driver constants are built when the class loads and are gathered into
 * the shared drivers array, in the order the array initializer lists them. getInstance searches
 * that array by module name. getWinSupport and getUnixSupport report whether the matching library
 * name was given. getPin applies the prefix to a caller's PIN.
 */
package th.co.solvero.security.pki.Engine;

public class HSMDriver {
	/** SafeSign */
	public static String SAFESIGN_WIN32_LIBFILE = "aetpkss1.dll";
	/** SafeSign */
	public static String SAFESIGN_MODULE_NAME = "TOT-SmartCard";
	/** SafeSign */
	public static HSMDriver SAFESIGN_DRIVER = new HSMDriver(
			SAFESIGN_MODULE_NAME, SAFESIGN_WIN32_LIBFILE, null);
	/** Authenex */
	public static String AUTHENEX_WIN32_LIBFILE = "_apkcs11.dll";
	/** Authenex */
	public static String AUTHENEX_MODULE_NAME = "TOT-USB";
	/** Authenex */
	public static HSMDriver AUTHENEX_DRIVER = new HSMDriver(AUTHENEX_MODULE_NAME,
			AUTHENEX_WIN32_LIBFILE, null, null, true);
	/** Thales */
	public static String THALES_MODULE_NAME = "WebSentry";
	/** Thales */
	public static String THALES_WIN32_LIBFILE = "wspkcs11d.dll";
	/** Thales */
	public static String THALES_UX_LIBFILE = "wspkcs11d.so";
	/** Thales */
	public static HSMDriver THALES_DRIVER = new HSMDriver(THALES_MODULE_NAME,
			THALES_WIN32_LIBFILE, THALES_UX_LIBFILE, "cryptoga ");
	/** SUN PKCS11 crypto */
	public static String SUNCRYPTO_MODULE_NAME = "SUN Crypto";
	/** SUN PKCS11 */
	public static String SUNCRYPTO_UX_LIBFILE = "libpkcs11.so";
	/** SUN PKCS11 */
	public static HSMDriver SUNCRYPTO_DRIVER = new HSMDriver(
			SUNCRYPTO_MODULE_NAME, null, SUNCRYPTO_UX_LIBFILE);

	/** allow driver */
	public static HSMDriver[] drivers = new HSMDriver[] {SAFESIGN_DRIVER, AUTHENEX_DRIVER,THALES_DRIVER, SUNCRYPTO_DRIVER};
	
	/** name */
	private String name;
	/** ux libname */
	private String uxLibName;
	/** win name */
	private String winLibName;
	/** prefix prepended to the supplied pin */
	private String user;
	/** auto check */
	private boolean autocheck = false;
	
	
	/**
	 * Leaves every field null and autocheck false. Only the five-argument constructor calls it,
	 * and it then sets every field itself.
	 */
	public HSMDriver() {
		
	}
	
	/**
	 * Passes a null user, so getPin hands the supplied PIN back unchanged. A null Windows name
	 * here, as in the last driver constant, makes getWinSupport false.
	 */
	HSMDriver(String name, String winlibName, String uxlibname) {
		this(name, winlibName, uxlibname , null);
	}
	
	/**
	 * Autocheck defaults to false. Among the driver constants, only the one built with the
	 * five-argument form sets it to true.
	 */
	HSMDriver(String name, String winlibName, String uxlibname, String user) {
		this(name, winlibName, uxlibname,  user, false);
	}
	
	HSMDriver(String name, String winlibName, String uxlibname, String user, boolean ac) {
		this();
		this.user = user;
		this.name = name;
		this.uxLibName = uxlibname;
		this.winLibName = winlibName;
		this.autocheck = ac;
	}
	
	/**
	 * Returns the shared static array itself, so any change to its elements is also seen by
	 * getInstance.
	 */
	public HSMDriver[] getDrivers() {
		return drivers;
	}
	
	/**
	 * Scans the array in order and returns the first driver whose module name matches, ignoring
	 * case. It returns null when nothing matches, including for a null name, because
	 * equalsIgnoreCase(null) is false.
	 */
	public static HSMDriver getInstance(String name) {
		HSMDriver driver = null;
		for(int i = 0; i < drivers.length; i++ ){
			if (drivers[i].getModuleName().equalsIgnoreCase(name)) {
				driver = drivers[i];
				break;
			}
		}
		return driver;
	}
	
	public boolean isAutocheck() {
		return autocheck;
	}
	
	public boolean getUnixSupport() {
		if (uxLibName == null) return false;
		return true;
	}
	
	public String getUXLibName() {
		return uxLibName;
	}
	
	public String getWinLibName(){
		return winLibName;
	}
	
	public String getModuleName() {
		return name;
	}
	
	public boolean getWinSupport() {
		if (winLibName == null) return false;
		return true;
	}
	
	/** Returns the supplied pin, prefixed with the driver's user when one is set. */
	public char[] getPin(char[] supplyPin) {
		// For example, user "ab" and supplied PIN "1234" give a new array holding "ab1234".
		// Without a user, the caller's own array is returned, so clearing it afterwards also
		// clears the result.
		if (user != null) 
		{
			String pin = user+new String(supplyPin);
			return pin.toCharArray();
		}
		else {
			return supplyPin;
		}
	}
	
	
}
