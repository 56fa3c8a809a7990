/*
 * Represents one X.509 certificate extension as the ASN.1 SEQUENCE of OID, criticality flag and
 * OCTET STRING value, and encodes and decodes itself through the JSS ASN.1 classes. getInstance
 * sends known OIDs to specialised subclasses and falls back to this generic class. Each instance
 * builds its own table of known extension OIDs and display names and resolves its name when
 * constructed; an OID missing from the table gets a generated "Unknow Extension{oid}" name. The
 * nested Template decodes a SEQUENCE into an instance and supplies false when the criticality flag
 * is absent.
 */
package th.co.solvero.security.pki.Certification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.Extension.CertExtensionBasicConstraints;
import th.co.solvero.security.pki.Certification.Extension.CertExtensionCRLDP;
import th.co.solvero.security.pki.Certification.Extension.CertExtensionCertPolicies;
import th.co.solvero.security.pki.Certification.Extension.CertExtensionKeyPurepose;
import th.co.solvero.security.pki.Certification.Extension.SubjectKeyIdentifier;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.ObjectNotFoundException;

/**
 * Extension  ::=  SEQUENCE  {
 *      extnID      OBJECT IDENTIFIER,
 *      critical    BOOLEAN DEFAULT FALSE,
 *      extnValue   OCTET STRING
 *                  -- contains a valid DER encoding of a value
 *                  -- of the type registered for use with extnID
 *   }
 * 
 */
public class CertExtension
implements ASN1Value{
	private OBJECT_IDENTIFIER extnId;
	private boolean critical;
	private OCTET_STRING extnValue;
	/**
	 * Display name and OID entry, resolved by the constructors from the ces table.
	 */
	private CertificateExtensionProfile ce = null;
	/**
	 * Field initialisers run before constructor bodies, so the table is ready when the
	 * constructors call findOID. It is a non-static inner class, so every extension builds its own
	 * 22-entry table.
	 */
	private CertificateExtensions ces = new CertificateExtensions();
	protected CertExtension(String oid, boolean critical, byte[]value)
	throws ASN1Exception{
		// A null value is rejected with IllegalArgumentException rather than ASN1Exception.
		if(value == null) throw new IllegalArgumentException("The Associate byte array of extension is null");
		try {
			this.extnId = new OBJECT_IDENTIFIER(oid);
			this.critical = critical;
			// The bytes must be a complete DER OCTET STRING with tag and length, not bare
			// extension content; BER errors are rethrown as ASN1Exception.
			this.extnValue = (OCTET_STRING)ASN1Util.decode(OCTET_STRING.getTemplate(), value);
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e.getMessage());
		}
		try {			
			// A lookup miss is not an error; it only selects the generated name below.
			this.ce = ces.findOID(oid);
		}catch (ObjectNotFoundException e) {
			this.ce = new CertificateExtensionProfile("Unknow Extension{"+oid+"}" , oid);
		}		
	}
	
	/**
	 * @param extnId
	 * @param critical
	 * @param extnValue
	 */
	protected CertExtension(OBJECT_IDENTIFIER extnId, boolean critical, OCTET_STRING extnValue) {
		super();
		this.extnId = extnId;
		this.critical = critical;
		this.extnValue = extnValue;
		try {			
			this.ce = ces.findOID(this.getOID());
		}catch (ObjectNotFoundException e) {
			this.ce = new CertificateExtensionProfile("Unknow Extension{"+this.getOID()+"}" , this.getOID());
		}
	}

	private CertExtension() {
		super();
	}

	/**
	 * @return Returns the extnId.
	 */
	protected OBJECT_IDENTIFIER getExtnId() {
		return extnId;
	}

	/**
	 * @return Returns the critical.
	 */
	protected boolean getCritical() {
		return critical;
	}

	/**
	 * @return Returns the extnValue.
	 */
	protected OCTET_STRING getExtnValue() {
		return extnValue;
	}
	
	/**
	 * Returns the contents of the octet string, without its tag and length.
	 */
	public byte[] getValue(){return this.extnValue.toByteArray();}
	
	public String getData()
	throws ASN1Exception{
		// The raw bytes become a String through the platform default charset, so binary values may
		// print as arbitrary characters.
		return this.ce.getName()+" = "+new String(this.extnValue.toByteArray());		
	}
	
	public String getCEName(){return this.ce.getName();}
	
	public String getOID(){
			
		return OIDs.fromLongs(this.extnId.getNumbers()); 
	}
	
   public static CertExtension  getInstance
   (
	   	String 	oid,
	   	boolean 	critical,
	   	byte[] 		bytes	   	
   )
   throws ASN1Exception
   {

	   	// Checks run in this order and the first isMe match wins; only an OID matching none of
	   	// them builds the generic extension.
	   	if(CertExtensionBasicConstraints.isMe(oid)){
	   		return CertExtensionBasicConstraints.getInstance(bytes);
	   	}else if(CertExtensionCRLDP.isMe(oid)){
	   		return new CertExtensionCRLDP(bytes);
	   	}else if(CertExtensionCertPolicies.isMe(oid)){
	   		return new CertExtensionCertPolicies(bytes);
	   	}else if(CertExtensionKeyPurepose.isMe(oid)){
	   		return new CertExtensionKeyPurepose(bytes);
	   	}else if(SubjectKeyIdentifier.isMe(oid)){
	   		return new SubjectKeyIdentifier(bytes);	   		
	   	}else{
	   		return new CertExtension(oid, critical, bytes);
	   	}
   }

    // Uses the default SEQUENCE tag.
	/**
	 * @param ostream
	 * @throws IOException
	 */
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}


	public void encode(Tag implicit, OutputStream ostream)
	throws IOException {
        SEQUENCE     seq  = new SEQUENCE();

        seq.addElement( extnId );
        // The flag is written only when true, because DER leaves out a field equal to its DEFAULT
        // FALSE; on decode the template default restores false.
        if(critical) seq.addElement( new BOOLEAN(true));
        seq.addElement( extnValue );                
        // The implicit tag replaces the SEQUENCE tag when a caller supplies one.
        seq.encode( implicit, ostream );		
	}

    public static final Tag TAG    = SEQUENCE.TAG;

    public Tag getTag() { return TAG; }

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}    
	
    public static class Template
        implements ASN1Template
    {
        
        private SEQUENCE.Template seqt = new SEQUENCE.Template();
        
        /**
		 * The constructor for the template
		 */
		public Template()
        {
            seqt.addElement( OBJECT_IDENTIFIER.getTemplate() );
            // Because of the false default the decoded sequence always has three elements, so
            // elementAt(1) is present even when the encoding left the flag out.
            seqt.addElement( BOOLEAN.getTemplate(), new BOOLEAN(false));
            seqt.addElement( OCTET_STRING.getTemplate() );           

        }

        public boolean tagMatch(Tag tag) {
            // Only the plain SEQUENCE tag matches; implicitly tagged input must go through
            // decode(Tag, InputStream).
            return ( CertExtension.TAG.equals(tag));
        }

        public ASN1Value decode(InputStream istream)
            throws IOException, InvalidBERException
        {
            return decode(CertExtension.TAG, istream);
        }

        public ASN1Value decode(Tag implicit, InputStream istream)
            throws IOException, InvalidBERException
        {
            SEQUENCE     seq  = (SEQUENCE) seqt.decode (implicit, istream);

            // Goes through the protected constructor, so decoded extensions also get their display
            // name looked up.
            return new CertExtension (
            							(OBJECT_IDENTIFIER)seq.elementAt(0),
            							((BOOLEAN)seq.elementAt(1)).toBoolean(),
            							(OCTET_STRING)seq.elementAt(2) );
        }

    }
    
    /**
     * Plain pair of display name and OID; getName is package-private.
     */
    public static class CertificateExtensionProfile{
    	private String oid ;
    	private String name ;
    	
    	CertificateExtensionProfile(String name , String oid){
    		this.oid = oid;
    		this.name = name;
    	}
    	
    	String getName(){return this.name;}
    	
    	public static CertificateExtensionProfile getInstance(String name , String oid){
    		
    		return new CertificateExtensionProfile(name , oid);
    	}
    }
    	
    public class  CertificateExtensions extends ArrayList{
    	private ArrayList idx = new ArrayList();

		public CertificateExtensions() {
			super();
			this.addCE("Subject Directory Attributes"   , "2.5.29.9");
			this.addCE("Subject Key Identifier"   , "2.5.29.14");
			this.addCE("Key Usages"   , "2.5.29.15");
			this.addCE("Private Key Usage Period"   , "2.5.29.16");
			this.addCE("Subject Alternative Name"   , "2.5.29.17");
			this.addCE("Issuer Alternative Name"   , "2.5.29.18");
			this.addCE("Basic Constraints"   , "2.5.29.19");
			this.addCE("CRL Number"   , "2.5.29.20");
			this.addCE("CRL Reason"   , "2.5.29.21");
			this.addCE("Hold Instruction Code"   , "2.5.29.23");
			this.addCE("Invalidity Date"   , "2.5.29.24");
			this.addCE("CRL Distribution Point ID"   , "2.5.29.25");
			this.addCE("Delta CRL Indicator"   , "2.5.29.27");
			this.addCE("Issuing Distribution Point"   , "2.5.29.28");
			this.addCE("Certificate Issuer"   , "2.5.29.29");
			this.addCE("Name Constraints"   , "2.5.29.30");
			this.addCE("CRL Distribution Points"   , "2.5.29.31");
			this.addCE("Certificate Policies"   , "2.5.29.32");
			this.addCE("Policy Mappings"   , "2.5.29.33");
			this.addCE("Authority Key Identifier"   , "2.5.29.35");
			this.addCE("Policy Constraints"   , "2.5.29.36");
			this.addCE("Ext Key Usage Syntax"   , "2.5.29.37");
		}
    
    	void addCE(String name , String oid){
			// idx is kept parallel to the list itself, so an OID's position in idx is its
			// profile's position in the list; both adds must happen together.
			this.idx.add(oid);
			this.add(new CertificateExtensionProfile(name, oid));
    	}
    	
    	CertificateExtensionProfile findOID(String oid)
		throws ObjectNotFoundException
    	{
    		if(this.idx.indexOf(oid)>-1)
    			return (CertificateExtensionProfile)this.get(this.idx.indexOf(oid));
    		else throw new ObjectNotFoundException("CertificateExtension oid["+oid+"]");
    	}
    }
}
