/*
 * Registers four named parameters on construction and reads them back through typed getters.
 */
package th.co.solvero.security.pki;

import th.co.solvero.security.pki.HouseKeeping.CertStoreParams;

/**
 * Parameters of a database certificate store: the JDBC driver class, its URL, user and password.
 */
public class DatabaseParameters extends CertStoreParams {
	static final long serialVersionUID = 1L;
	/**
	 * Fully qualified driver class names a caller can put in the DriverClass parameter; they are
	 * not final, so they can be reassigned.
	 */
	public static String ODBC_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";
	public static String MSSQL_SERVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	public static String POSTGRESQL_CLASS = "org.postgresql.Driver";

	private static final String DRIVER_CLASS = "DriverClass";
	private static final String DRIVER_URL = "DriverURL";
	private static final String USER = "User";
	private static final String PASSWORD = "Password";

	public DatabaseParameters(){
		super();
		// Registers each key by name; the getters below read values under these same names, so
		// renaming a constant changes the stored key.
		setParameter(DRIVER_CLASS);
		setParameter(DRIVER_URL);
		setParameter(USER);
		setParameter(PASSWORD);
	}

	public String getDriverClass(){ return getProperty(DRIVER_CLASS);}
	public String getDriverURL(){ return getProperty(DRIVER_URL);}
	public String getUser(){ return getProperty(USER);}
	public String getPassword(){ return getProperty(PASSWORD);}
}
