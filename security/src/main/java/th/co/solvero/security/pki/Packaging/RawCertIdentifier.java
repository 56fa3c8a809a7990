/*
 * Identifies a certificate either by issuer and serial number or by subject key identifier, with
 * an int tag saying which of the two fields is filled.
 */
package th.co.solvero.security.pki.Packaging;

public class RawCertIdentifier {
    /**
     * Tag values for type; each factory below sets the matching field and leaves the other null.
     */
    public static int ISSUER_AND_SERIALNUMBER = 0;
    public static int SUBJECT_KEY_IDENTIFIER = 1;
    
 // ID as IssuerAndSerialNumber
    //SubjectKeyIdentifier 
    private int type;
    private  RawIssuerAndSerialNumber  issuerAndSerialNumber  = null;  
    private byte[] subjectKeyIdentifier = null;
    
    public int getType() {
        return this.type;
    }
    public boolean isType( int type) {
        if ( this.type == type) return true;
        else return false;
    }
    
    public RawIssuerAndSerialNumber getIssuerAndSerialNumber() {
        return this.issuerAndSerialNumber;
    }
    public byte[] getSubjectKeyIdentifier() {
        return this.subjectKeyIdentifier;
    }
    private RawCertIdentifier() { }
    /**
     * Stores the three values as given, with no check that type agrees with which field is
     * non-null.
     */
    public RawCertIdentifier(  int type
                , RawIssuerAndSerialNumber  issuerAndSerialNumber
                , byte[] subjectKeyIdentifier

    ) {
        this.type = type;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public static RawCertIdentifier createIssuerAndSerialNumber(RawIssuerAndSerialNumber ias) {
        return new RawCertIdentifier(ISSUER_AND_SERIALNUMBER, ias, null);
    }
    /**
     * Gives the same result as createIssuerAndSerialNumber.
     */
    public static RawCertIdentifier createInstance(RawIssuerAndSerialNumber ias) {
        return new RawCertIdentifier(ISSUER_AND_SERIALNUMBER, ias, null);
    }
    public static RawCertIdentifier createSubjectKeyIdentifier(byte[] ski) {
        return new RawCertIdentifier(SUBJECT_KEY_IDENTIFIER,null, ski);
    }

}
