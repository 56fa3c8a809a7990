package th.co.solvero.security.pki.X500;

import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.pkix.primitive.AVA;
import org.mozilla.jss.pkix.primitive.Attribute;
import org.mozilla.jss.pkix.primitive.DirectoryString;
import org.mozilla.jss.pkix.primitive.Name;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.NameValueInvalidException;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.utils.Assert;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * Encapsulation of the Distinguished Name.
 * <p>
 * The core of a distinguished name has four attributes:
 * commonName (CN), organizationalUnit (OU), organizationalName(O)
 * and country (C). X.500 also specifies several additional
 * possible attributes.
 * All of these attributes are threaded through this class.
 * It is more than simply a place to keep the data;
 * there are also methods that return more complicated data,
 * e.g. friendlyName, which returns a concatenation of the
 * node.
 *
 * @see   org.mozilla.jss.pkix.primitive.Name
 * @see   DNameReference
 * <BR>
 * The DName class handle the conversion between X500Principal i.e. X509Certificate.getSubjectX500Principal
 * , X509Certificate.getIssuerX500Principal to Name definition used by Mozilla JSS Class. <BR>
 * The Name class provide the Set et and capabilities to treat each entity name in a meaning full manner.
 * DName class implemented XMLRecord with handle xml node conversion handle.
 * Each entity value can be obtained directly without the intermdediate
 * conversion to the String presentation i.e a Slash separate string list. <BR>
 
 */

public class DName extends Name implements XMLRecord {
	
	public static String COMMON_OID = OIDs.commonName;
    public static String COUNTRY_OID = OIDs.countryName;
    public static String LOCALITY_OID = OIDs.localityName;
    public static String STATE_OR_PROVINCE_OID = OIDs.stateOrProvinceName;
    public static String STREET_ADDRESS_OID = OIDs.streetAddress;
    public static String ORGANIZATIONAL_UNIT_OID = OIDs.organizationalUnitName;
    public static String ORGANIZATION_OID = OIDs.organizationName;
    public static String EMAIL_ADDRESS_OID = OIDs.PKCS9_EmailAddress;
    public static OBJECT_IDENTIFIER streetAddressName = DNameReference.STREET_ADDRESS_OID;
    public static OBJECT_IDENTIFIER emailAddressName = DNameReference.EMAIL_ADDRESS_OID;
    
    /**
     *  Constructor - empty instance
     */

   	public DName() {}
           
	   /** Default constructor with standard X509 DN element
	 * @param cn	CN value
	 * @param c	C value
	 * @param l	L value
	 * @param ou	OU value
	 * @param o	O value
	 * @param s	ST value
	 * @throws CharConversionException
	 */
	public DName(String cn, String  c, String  l, String ou, String o, String s) throws CharConversionException{
		 addCommonName(cn);
		 addCountryName (c);
		 addLocalityName(l);
		 addOrganizationalUnitName(ou);
		 addOrganizationName(o);
		 addStateOrProvinceName(s);
	}
	
    /**
	 * @param inSubject
	 * @throws ASN1Exception 
     * @throws IOException 
	 */
	public static DName getInstance(String inSubject) throws IOException, ASN1Exception {
		X500Principal name = new X500Principal(inSubject);
		try {
			// The subject string is parsed by X500Principal first, so it must use RFC 2253 or RFC
			// 1779 syntax with comma separators; the DER encoding it produces is then decoded into
			// a JSS Name through the Name template.
			return new DName((Name)getTemplate().decode(new ByteArrayInputStream(name.getEncoded())) );
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e);
		}
	}

	/** Default constructor with standard X509 DN element
	 * @param cn	CN value
	 * @param c	C value
	 * @param l	L value
	 * @param ou	OU value
	 * @param o	O value
	 * @param s	ST value
	 * @param st	Street value
	 * @param e	E value
	 * @throws NameValueInvalidException
	 */
	public DName(String cn, String  cReq, String  l, String ou, String o, String s, String st, String e) throws NameValueInvalidException {
		try {
			// A common name of two characters or fewer, or a null one, is rejected before any
			// attribute is added. Unlike the six-argument constructor, every other field is
			// optional and is skipped when null or empty.
			Assert._assert(cn!=null && cn.length()>2, "Incorrect CommonName " );
		 addCommonName(cn);
		 if( cReq!=null && cReq.length() >0){
			 addCountryName (cReq);
		 }
		 if( l!=null && l.length() >0){
			 addLocalityName(l);
		 }
		 if( ou!=null && ou.length() >0){
			 addOrganizationalUnitName(ou);
		 }
		 if( o!=null && o.length() >0){
			 addOrganizationName(o);
		 }
		 if( s!=null && s.length() >0){
			 addStateOrProvinceName(s);
		 }
		 if( st!=null && st.length() >0){
			 addStreetAddressName ( st );
		 }
		 if( e!=null && e.length() >0){
			 addEmailAddressName ( e )	;
		 }
		}catch (CharConversionException ce) {
			// Any character that a field's string type cannot encode surfaces here as a single
			// exception. It does not say which field failed.
			throw new NameValueInvalidException(" Any ", ce.getMessage() );
		}
	}
	
	/**
	 * @param dN
	 * @throws InvalidBERException 
	 */
	public DName( Name dN) throws InvalidBERException {
		try{
			// Each RDN of the given Name is copied in order, so the encoding and the field order
			// of this DName match the source. Any failure while copying is reported as a BER
			// error.
			for ( int i=0; i< dN.size(); ++i)
				addElement (dN.elementAt(i));
		}catch (Exception e) {
			throw new InvalidBERException( e.getMessage() );
		}
	}
	
  
   /**
	 * @param xName
	 * @throws ASN1Exception
	 */
	public static DName getInstance(X500Principal xName ) throws ASN1Exception {
		try {
			return new DName( (Name) ASN1Util.decode( getTemplate() , xName.getEncoded()) );
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e.getMessage() );
		}
	}

    /**
	 * @return
	 */
	public X500Principal getX500Principal( ){
        // The encoding is rebuilt from the current RDNs on every call, so a field added later
        // appears in the next principal.
        return new X500Principal( ASN1Util.encode(this));        
	}
    
    /** return String value of the CommonName field
	 * @return
	 */
	public String getCommonName(){
			return getValue(commonName);
	}
 
   /** return String value of the Country field
	 * @return
	 */
	public String getCountryName( ){
		return getValue(countryName);   
	}
	
    /** return String value of the StateOrProvince field
	 * @return
	 */
    public String getStateOrProvinceName( ) {
		return getValue(stateOrProvinceName);   
	}
	
	 /** return String value of the Locality field
	 * @return
	 */
    public String getLocalityName(){
			return getValue(localityName);
	}
	
	 /** return String value of the Organization field
	 * @return
	 */
    public String getOrganizationName(){
		return getValue(organizationName);
	}

     /** return String value of the OrganizationalUnit field
	 * @return
	 */
	public String getOrganizationalUnitName( ){
		return getValue(organizationalUnitName);
	}

	 /** return String value of the StreetAddress field
	 * @return
	 */
	public String getStreetAddressName( ){
		return getValue(streetAddressName);
	}

    /** return String value of the EmailAddress field
	 * @return
	 */
	public String getEMailAddress() {
		return getValue(emailAddressName);
	}
		
	 /** Converted and return DN contents to String array of its component
	 * @return
	 */
	public String[] toArrayOfString(){
		// The split is on commas in the generated subject string, so a field value that itself
		// contains a comma is broken into several array entries.
		return getSubject().split(",");
	}
	
	public boolean verify(){
		boolean verified = true;
		// Every field is looked up before any check is made. Missing fields come back as "" rather
		// than null, so the length tests cannot throw.
		String cn = getValue(DNameReference.COMMON_OID);
		String c = getValue(DNameReference.COUNTRY_OID);
		String st = getValue(DNameReference.STATE_OR_PROVINCE_OID);
		String l = getValue(DNameReference.LOCALITY_OID);
		String o = getValue(DNameReference.ORGANIZATION_OID);
		String ou = getValue(DNameReference.ORGANIZATIONAL_UNIT_OID);
		String street = getValue(DNameReference.STREET_ADDRESS_OID);
		String e = getValue(DNameReference.EMAIL_ADDRESS_OID);
		
		// Only CN, C, L, O and OU are required. State, street and e-mail are read but never affect
		// the result.
		if( cn.length() ==0 ) verified=false;
		if( c.length() ==0 ) verified=false;
		if( l.length()  ==0 ) verified=false;
		if( o.length()  ==0 ) verified=false;
		if( ou.length()==0 ) verified=false;
		return verified;
	}

	/** Apply the content of XML node to DName Content
	 * @param dn  XML Node for new value of content
	 * @throws XMLRecordDataException  if mis-match on the profile DN's element name
	 */
	public void setXMLRecord(Node dn) throws XMLRecordDataException{
	    NodeList list = dn.getChildNodes();
		     
		 try {
			 for(int i = 0; i < list.getLength(); i++) {		    	    	
				    // Only element nodes (DOM type 1) are taken; text and comment children are
				    // skipped. Each element name is mapped to an OID, and a name that is not
				    // recognised maps to the street-address OID.
				    if( XMLUtils.nodeTypeIs( (short) 1, list.item(i).getNodeType() ))  { 
			    		String nv = XMLUtils.nodeValue(list.item(i) );
				    	// An element with no text is added as an empty value rather than rejected,
				    	// because addValue throws on null.
				    	if( nv == null) nv = "";
			    		this.addValue(DNameReference.getOIDFromName( XMLUtils.nodeName(list.item(i))), nv);
			    	}
			}
		} catch (NameValueInvalidException e) {
			throw new  XMLRecordDataException( "DName", e.toString());
		}
		return ;
	}
	
	
	/** Add the DName with the given OID and value 
	 * @param oid  String encoding of OID 
	 * @param value   String value
	 * @throws NameValueInvalidException
	 */
	public  void addValue(String oid, String value) throws NameValueInvalidException {
		addValue( new OBJECT_IDENTIFIER(oid), value);
	}
	
   /** Add the DName with the given OID and value after preliminary checking of the value
	 * @param oid OID
	 * @param value String value assigned to the Name
	 * @throws NameValueInvalidException
	 */
	public  void addValue(OBJECT_IDENTIFIER oid, String value) throws NameValueInvalidException {

		if( value ==null){
			throw new NameValueInvalidException ( DNameReference.getNameFromOID(oid), "null");
		}	
	    if( value.length()==0) {
	    	value="";
	    }
		try{
		 // An OID that matches none of the branches is silently ignored, so nothing is added and
		 // no exception is raised.
		 if( oid.equals(commonName) ){
			 addCommonName (value); }
		 else if( oid.equals(countryName ))
				 addCountryName (value);
		 else if( oid.equals( emailAddressName ))
					 addEmailAddressName (value);
		 else if( oid.equals( localityName ))
					addLocalityName(value);
		 else if( oid.equals( organizationalUnitName ))
						addOrganizationalUnitName(value);
		 else if( oid.equals( organizationName ))
						addOrganizationName(value);
		 else if( oid.equals( stateOrProvinceName ))
						addStateOrProvinceName(value);
		 else if( oid.equals( streetAddressName ))
						addStreetAddressName ( value );
		}catch (Exception e) {
			// Every failure from the add methods, including a value the string type cannot encode,
			// is reported with the field name and the offending value.
			throw new NameValueInvalidException (DNameReference.getNameFromOID(oid), value);
		}		 
	}
   
   /** Constructs the entry for the Extension of the Street Address name as well
	 * @param st
	 * @throws NameValueInvalidException
	 */
	public void addStreetAddressName(String st) throws NameValueInvalidException{
		try {
			// PrintableString only allows a restricted character set, so street values with other
			// characters are rejected here, whereas e-mail goes through DirectoryString.
			addElement( new AVA( DNameReference.STREET_ADDRESS_OID, new PrintableString(st)) );
		} catch (Exception e) {
			throw new NameValueInvalidException ( DNameReference.getNameFromOID( DNameReference.STREET_ADDRESS_OID), st );
		}	
	}
	
	/** Register E-mail address in extension and
	 * @param e
	 * @throws NameValueInvalidException
	 */
	public void addEmailAddressName(String e) throws NameValueInvalidException{
		try {
			addElement(new AVA ( DNameReference.EMAIL_ADDRESS_OID,  new DirectoryString( e)));
		} catch (Exception ex) {
			throw new NameValueInvalidException (DNameReference.getNameFromOID( DNameReference.EMAIL_ADDRESS_OID), e );
		}	
	}
	
	/** return the Extension of this set Email Address directly
	 * @return
	 * @throws NameValueInvalidException
	 */
	public Attribute getEmailExtension( ) throws NameValueInvalidException{

		String eMailStr = getValue (DNameReference.EMAIL_ADDRESS_OID);
		Attribute keyExt = null;
		// When no e-mail address is present, the method returns null rather than an empty
		// attribute.
		if( eMailStr.length() > 0 ) {
		  try {
			    keyExt = new Attribute( DNameReference.EMAIL_ADDRESS_OID, new DirectoryString(eMailStr) );
					} catch (Exception e) {
						throw new NameValueInvalidException ( "EmailAddress ", eMailStr);
					}	
		  }
		return keyExt;
	}
	
	 /** return the Extension of this set Street Address  directly
	 * @return
	 * @throws NameValueInvalidException
	 */
	public Attribute getStreetAddressExtension( ) throws NameValueInvalidException{

		String extStr = getValue (DNameReference.STREET_ADDRESS_OID);
		Attribute keyExt = null;
		// When no street address is present, the method returns null.
		if( extStr.length() > 0)
		 try {
				keyExt = new Attribute( DNameReference.STREET_ADDRESS_OID, new PrintableString(extStr) );
			} catch (Exception e) {
				throw new NameValueInvalidException ( "StreetAddress ", extStr);
			}	
		return keyExt;
	}
	
	/** return value of the given field in String format. 
	 * All field can encoded in one of the DirectoryString format.. i.e. Teletext , U256, Printable, UTF8 and Universal
	 * @param oid  String encoded OID i.e. 2.5.4.3
	 * @return
	 */
	public String getValue( String oid ){
		return getValue( new OBJECT_IDENTIFIER(oid) );
	}
	
    /**  return value of the given field in String format. 
	 * All field can encoded in one of the DirectoryString format.. i.e. Teletext , U256, Printable, UTF8 and Universal
	 * @param oid OBJECT_IDENTIFIER  formated field OID
	 * @return
	 */
	public String getValue( OBJECT_IDENTIFIER oid ){
		ANY any;
		String rtn = "";
		try {
			for( int i=0; i< size(); ++i){
				// Only the first AVA of each RDN is examined, so a multi-valued RDN contributes
				// only its first attribute. The first RDN with a matching OID wins.
				any = elementAt(i).at(0).getValue();
				if (oid.equals
					( elementAt(i).at(0).getOID() )) {
						// getContents returns the raw value bytes, which are turned into a String
						// with the platform charset. Multi-byte encodings such as BMPString are
						// therefore not decoded here.
						rtn =  new String( any.getContents() );
						break;
					}
			}
		} catch (InvalidBERException e) {
			throw new IllegalArgumentException ("Error while get value of subject OID " + oid.toString() );
		}	
		// The raw text is rewrapped as a DirectoryString. If that fails, the field reads as "", so
		// callers cannot tell a bad value from an absent one.
		try { rtn = new DirectoryString(rtn).toString();
		} catch (Exception e) { rtn=""; }
		return rtn;
	}

   /** return the CN and O values joined by " - "
	 * @return
	 */
    public String getFriendlyName( ){
		ANY any;
		String cn = "";
		String o = "";
		try {
			// Unlike getValue, this loop does not stop at the first match, so the last CN and the
			// last O win. Missing parts leave an empty side, for example "Alice - ".
			for( int i=0; i< size(); ++i){
				if ( DNameReference.COMMON_OID.equals
					( elementAt(i).at(0).getOID() )) {	
							any = elementAt(i).at(0).getValue();
							cn =  new String( any.getContents() );
				}
				if ( DNameReference.ORGANIZATION_OID.equals
					( elementAt(i).at(0).getOID() )) {
							any = elementAt(i).at(0).getValue();
							o =  new String( any.getContents() );
					}
			}
		} catch (InvalidBERException e) {
		}	
		return cn + " - "+ o;
	}
	
    /**  return the DN as a comma separated list of key=value pairs
     * @return
     */
    public String getSubject( ) {
		String sname = "";			
			
				// The output order is always CN, C, L, O, OU, E, S, Street, whatever the encoded
				// order is. Here state is keyed "S" and street is keyed "Street", not the
				// abbreviations in DNameReference.
				sname = addAVAString( sname, "CN", getValue( DNameReference.COMMON_OID) );
			   	sname = addAVAString (sname, "C", getValue( DNameReference.COUNTRY_OID));
			   	sname = addAVAString (sname, "L", getValue( DNameReference.LOCALITY_OID)); 
			   	sname = addAVAString (sname, "O", getValue( DNameReference.ORGANIZATION_OID));
			   	sname = addAVAString (sname, "OU", getValue( DNameReference.ORGANIZATIONAL_UNIT_OID));
			   	sname = addAVAString (sname, "E", getValue( DNameReference.EMAIL_ADDRESS_OID));
			   	sname = addAVAString (sname, "S", getValue( DNameReference.STATE_OR_PROVINCE_OID));
			   	sname = addAVAString (sname, "Street", getValue( DNameReference.STREET_ADDRESS_OID));
				return sname;
	}
    
    public String addAVAString(String data, String key, String value ){
    	// A value consisting of a single space is treated as absent. The separator ", " is added
    	// only after the first pair, for example "CN=A, O=B".
    	if( value.length() >0 && !value.equals(" "))
		data = data + ( value.length() >0 ? ((data.length() >0 ?", ":"") + key + "=" + value ) : "" );
		return data;
    }

    /** Constructs the entire profile XML node(child elements) for all the profile child elements
	 * @param doc	Document to which extended node will be added
	 * @throws XMLNodeConversionException 
	 */
	public Node getXMLNode(Document doc) throws XMLNodeConversionException  {
	  return getXMLNode( doc, CryptOGAFormat.PROFILE_DNAME);
	}


	public Node getXMLNode(Document doc, String implicitName) throws XMLNodeConversionException  {
		  Node node = doc.createElement( implicitName );
		  ANY any;
		  Element child ;
		  try {
				for( int i=0; i< size(); ++i){
					
						any = elementAt(i).at(0).getValue();
						OBJECT_IDENTIFIER oid = elementAt(i).at(0).getOID();
					    // Element names come from getNameFromOID, so an attribute it does not know
					    // is written with its OID string as the tag name.
					    child = doc.createElement( DNameReference.getNameFromOID( oid) );
					    child.appendChild(doc.createTextNode( new String( any.getContents() )));
						node.appendChild ( child);
					
				}
				return node;
			} catch (InvalidBERException e) {
				throw new XMLNodeConversionException(toString(), CryptOGAFormat.PROFILE_DNAME, e.toString() );
			}	
	}


	/* (non-Javadoc)
	 * @see th.co.solvero.security.xml.XMLRecord#getElementName()
	 */
	public String getElementName() {
		return CryptOGAFormat.PROFILE_DNAME;
	}

	public boolean isXMLNode(Node n ) throws XMLRecordDataException{
		DName dn = new DName();
		dn.setXMLRecord(n);
		// Equality here rests on hashCode of the two Names, which is computed from the fields
		// re-read from the node.
		return ( this.hashCode() == dn.hashCode() );
	}
	
	
	/**
	 * @return return parent element name i.e PROFILE	 */
	public String getParentElementName(){
		return CryptOGAFormat.PROFILE;
	}

	/**
	 * @param xCert
	 * @return
	 */
	public static String getFriendlyName(X509Certificate xCert) {
		return Utils.getFriendlyName( xCert);
	}
	
	public boolean equals( DName compName ){
		// Comparison is made on the DER encodings of the two names, so the same fields in a
		// different order are not equal. This overloads equals(Object) rather than overriding it.
		return getX500Principal().equals( compName.getX500Principal());
	}
	
	public String toString(){
		try{
			ANY any;
			StringWriter buff = new StringWriter();
			for( int i=0; i< size(); ++i){
				any = elementAt(i).at(0).getValue();
			buff.write( elementAt(i).at(0).getOID().toString());
			// The OID and the value are written back to back with no separator, one line per RDN.
			buff.write(new String(any.getContents()) + "\n" );
			}
			return buff.toString();
		}catch ( Exception e ){
          return "Error:" + e.toString();
		}
		
	}
	
}
