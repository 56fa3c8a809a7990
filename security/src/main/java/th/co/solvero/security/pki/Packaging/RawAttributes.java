/*
 * Holds decoded CMS attributes as a Properties map from attribute OID string to text value,
 * together with the source bytes they came from, and renders them as readable label=value lines.
 */
package th.co.solvero.security.pki.Packaging;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

import th.co.solvero.security.pki.CMS.CMSAttributeName;

class RawAttributes extends Properties {
    private byte[] src;
    
    public RawAttributes(byte[] src) {
        this.src = src;
    }
    public byte[] getSrc() {
        return this.src;
    }
    public static String  getAttributeName(String oid) {
        // OIDs are matched case-insensitively to fixed display labels; any other OID yields the
        // empty string.
        if ( oid.equalsIgnoreCase(CMSAttributeName.CONTENT_TYPE))
            return "Content type"; 
        else if ( oid.equalsIgnoreCase(CMSAttributeName.MESSAGE_DIGEST))
            return "Message digest"; 
        else if ( oid.equalsIgnoreCase(CMSAttributeName.MSOE_ENCRYPTION_KEY_REFERENCE))
            return "MSEO Encryption key reference"; 
        else if ( oid.equalsIgnoreCase(CMSAttributeName.SIGNING_TIME))
            return "Signing time"; 
        else if ( oid.equalsIgnoreCase(CMSAttributeName.SMIME_CAPABILITIES))
            return "Smime Capabilities"; 
        else if ( oid.equalsIgnoreCase(CMSAttributeName.SMIME_ENCRYPTION_LEY_PREFERENCE))
            return "SMIME Encryption Key Reference"; 
        else return "";
        
    }
    public String getSigningTime () {
        // Gives null when no signing-time entry was stored.
        return this.getProperty(CMSAttributeName.SIGNING_TIME);
    }
    public void getText(StringWriter sw) {
        // Entries come out in the unspecified order of propertyNames; an unknown OID is written
        // with an empty label, for example "=value".
        Enumeration names = this.propertyNames();
        while( names.hasMoreElements()) {
            String oid = (String) names.nextElement();
            String value = this.getProperty(oid);
            sw.write(RawAttributes.getAttributeName(oid) + "=" + value + "\n");
        }   
    }
}
