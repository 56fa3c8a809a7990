package th.co.solvero.security.pki.X500;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import th.co.solvero.security.pki.OIDs;

/**
 * Helper class for the DName, the Encapsulation of the Distinguished Name  
 * <p>
 * The core of a distinguished name has four attributes:
 * commonName (CN), organizationalUnit (OU), organizationalName(O)
 * and country (C),locality (L), stateOfProvince and extension e-mail address, street address  X.500 also specifies several additional
 * possible attributes.
 * In this class, several method are meant to handle the String representation of DName 
 * 
 * @see  DName
**/
public class DNameReference{

    public static String COMMON_OID_STR = OIDs.commonName;
    public static String COUNTRY_OID_STR = OIDs.countryName;
    public static String LOCALITY_OID_STR = OIDs.localityName;
    public static String STATE_OR_PROVINCE_OID_STR = OIDs.stateOrProvinceName;
    public static String STREET_ADDRESS_OID_STR = OIDs.streetAddress;
    public static String ORGANIZATIONAL_UNIT_OID_STR = OIDs.organizationalUnitName;
    public static String ORGANIZATION_OID_STR = OIDs.organizationName;
    public static String EMAIL_ADDRESS_OID_STR = OIDs.PKCS9_EmailAddress;
	
	/**
	 * Equality checks against these constants depend on OBJECT_IDENTIFIER.equals comparing the
	 * number arcs, not identity.
	 */
	public static OBJECT_IDENTIFIER COMMON_OID = new OBJECT_IDENTIFIER( DNameReference.COMMON_OID_STR );
    public static OBJECT_IDENTIFIER COUNTRY_OID =new OBJECT_IDENTIFIER( DNameReference.COUNTRY_OID_STR );
    public static OBJECT_IDENTIFIER LOCALITY_OID = new OBJECT_IDENTIFIER(DNameReference.LOCALITY_OID_STR);
    public static OBJECT_IDENTIFIER STATE_OR_PROVINCE_OID = new OBJECT_IDENTIFIER(OIDs.stateOrProvinceName);
    public static OBJECT_IDENTIFIER STREET_ADDRESS_OID = new OBJECT_IDENTIFIER( DNameReference.STREET_ADDRESS_OID_STR ) ;
    public static OBJECT_IDENTIFIER ORGANIZATIONAL_UNIT_OID = new OBJECT_IDENTIFIER(DNameReference.ORGANIZATIONAL_UNIT_OID_STR);
    public static OBJECT_IDENTIFIER ORGANIZATION_OID = new OBJECT_IDENTIFIER(DNameReference.ORGANIZATION_OID_STR);
    public static  OBJECT_IDENTIFIER EMAIL_ADDRESS_OID = new OBJECT_IDENTIFIER( DNameReference.EMAIL_ADDRESS_OID_STR );

    /**
     * These abbreviations are used by getDNKey. They differ from the keys that DName.getSubject
     * writes for state and street.
     */
    public static String COMMON_ABBR = "CN";
    public static String LOCALITY_ABBR = "L";
    public static String STATE_OR_PROVINCE_ABBR = "ST";
    public static String ORGANIZATION_ABBR = "O";
    public static String ORGANIZATIONAL_UNIT_ABBR = "OU";
    public static String COUNTRY_ABBR = "C";
    public static String STREET_ADDRESS_ABBR = "STREET";
    public static String EMAIL_ADDRESS_ABBR = "E";
    
    /**
     * These names serve as XML element names. getOIDFromName matches them ignoring case.
     */
    public static String COMMON_STRING_NAME = "CommonName";
    public static String COUNTRY_STRING_NAME = "CountryName";
    public static String LOCALITY_STRING_NAME = "LocalityName";
    public static String STATE_OR_PROVINCE_STRING_NAME = "StateOrProvinceName";
    public static String STREET_ADDRESS_STRING_NAME = "StreetAddressName";
    public static String ORGANIZATIONAL_UNIT_STRING_NAME = "OrganizationalUnitName";
    public static String ORGANIZATION_STRING_NAME="OrganizationName";
    public static String EMAIL_ADDRESS_STRING_NAME = "EmailAddressName";

    /** Functions to convert long value OBJECT_IDENTIFIER object to dotted format
	 * @return dotted String form of the given OID
	 */
	public static String getOIDString(OBJECT_IDENTIFIER oid){
		// The numeric arcs of the OID are converted into dotted form, for example 2.5.4.3.
		return OIDs.fromLongs( oid.getNumbers() );
	}

	/** Functions to convert a dotted OID String to its DN abbreviation (e.g. CN)
	 * @return the abbreviation, or the given OID String if it is not known
	 */
	public static String getDNKey( String oid ){
		// An OID without a known abbreviation is returned unchanged, so the result is always
		// non-null.
		String name = oid;
         if( oid.equals(COMMON_OID_STR) )
		    name = COMMON_ABBR;
		else
         if( oid.equals(COUNTRY_OID_STR) )
		    name = COUNTRY_ABBR;
		else
		 if( oid.equals(EMAIL_ADDRESS_OID_STR) )
		    name = EMAIL_ADDRESS_ABBR;
		 else
		 if( oid.equals(LOCALITY_OID_STR) )
		    name = LOCALITY_ABBR;
		  else
		  if( oid.equals(ORGANIZATION_OID_STR) )
		    name = ORGANIZATION_ABBR;
		  else
		   if( oid.equals(ORGANIZATIONAL_UNIT_OID_STR) )
		    name = ORGANIZATIONAL_UNIT_ABBR;
			 else
		   if( oid.equals(STATE_OR_PROVINCE_OID_STR) )
		    name = STATE_OR_PROVINCE_ABBR;
		   else
		    if( oid.equals(STREET_ADDRESS_OID_STR) )
		      name = STREET_ADDRESS_ABBR;
		return name;
	}

	/**
	 * @param oid for that String equivalence require.
	 * @return non-zero String length if matching object found 
	 */
	public static String getNameFromOID( OBJECT_IDENTIFIER oid){
		
		// An OID that is not known falls back to its own toString form.
		String name = oid.toString();
         if( oid.equals(COMMON_OID) )
		    name = COMMON_STRING_NAME;
		else
         if( oid.equals(COUNTRY_OID) )
		    name = COUNTRY_STRING_NAME;
		else
		 if( oid.equals(EMAIL_ADDRESS_OID) )
		    name = EMAIL_ADDRESS_STRING_NAME;
		 else
		 if( oid.equals(LOCALITY_OID) )
		    name = LOCALITY_STRING_NAME;
		  else
		  if( oid.equals(ORGANIZATION_OID) )
		    name = ORGANIZATION_STRING_NAME;
		  else
		   if( oid.equals(ORGANIZATIONAL_UNIT_OID) )
		    name = ORGANIZATIONAL_UNIT_STRING_NAME;
			 else
		   if( oid.equals(STATE_OR_PROVINCE_OID) )
		    name = STATE_OR_PROVINCE_STRING_NAME;
		   else
		    if( oid.equals(STREET_ADDRESS_OID) )
		      name = STREET_ADDRESS_STRING_NAME;
		return name;
	}

	public static OBJECT_IDENTIFIER getOIDFromName(String oidStr) {
		OBJECT_IDENTIFIER oid;
		// Matching ignores case, so "commonname" also resolves to the common-name OID.
		if( oidStr.equalsIgnoreCase( COMMON_STRING_NAME ))
			oid = COMMON_OID;
		else
		if( oidStr.equalsIgnoreCase( COUNTRY_STRING_NAME ))
			oid = COUNTRY_OID;
		else
		if( oidStr.equalsIgnoreCase( EMAIL_ADDRESS_STRING_NAME ))
			oid = EMAIL_ADDRESS_OID;
		else			
			if( oidStr.equalsIgnoreCase( LOCALITY_STRING_NAME ))
				oid = LOCALITY_OID;
		else
		if( oidStr.equalsIgnoreCase( ORGANIZATION_STRING_NAME ))
			oid = ORGANIZATION_OID;
		else
		if( oidStr.equalsIgnoreCase( ORGANIZATIONAL_UNIT_STRING_NAME ))
			oid = ORGANIZATIONAL_UNIT_OID;
		else
		if( oidStr.equalsIgnoreCase( STATE_OR_PROVINCE_STRING_NAME ))
			oid = STATE_OR_PROVINCE_OID;
		else
		if( oidStr.equalsIgnoreCase( STREET_ADDRESS_STRING_NAME ))
			oid = STREET_ADDRESS_OID;
		else
			throw new IllegalArgumentException( "Unknown attribute name: " + oidStr );
		
		return oid;
	}
}
