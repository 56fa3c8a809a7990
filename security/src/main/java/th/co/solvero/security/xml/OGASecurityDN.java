package th.co.solvero.security.xml;

/**
 * This is definition for OGA 's distinguished name field
 *
 */

public class OGASecurityDN {
	/**
	 * OGA OID
	 */
	public static final String OID = "1.3.6.1.4.1.19735" ;
	
	/**
	 * OGA 's department name
	 */
	public static final String DEPARTMENT_NAME = "Security Department" ;

	/**
	 * OGA 's common name
	 */
	public static final String COMMON_NAME= "Security Department" ;

	/**
	 * OGA 's country name
	 */
	public static final String COUNTRY_NAME= "TH" ;

	/**
	 * OGA 's locality name
	 */
	public static final String LOCALITY_NAME= "th_TH" ;

	/**
	 * OGA 's state or province
	 */
	public static final String STATEORPROVINCE= "Bangkok" ;

}
