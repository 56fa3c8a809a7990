/*
 * Holds the content type OID string and the content bytes of a CMS ContentInfo.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.OIDs;

public class RawContentInfo {
    /**
     * The six content types as OID strings taken from OIDs; DATA is the default type.
     */
    public static String DATA = OIDs.PKCS7Data;
    public static String SIGNED_DATA = OIDs.PKCS7signedData;
    public static String ENVELOPED_DATA = OIDs.PKCS7envelopedData;
    public static String SIGNED_AND_ENVELOPED_DATA = OIDs.PKCS7signedAndEnvelopedData;
    public static String DIGESTED_DATA = OIDs.PKCS7digestedData;
    public static String ENCRYPTED_DATA = OIDs.PKCS7encryptedData;
    private String contentType;
    private byte[] content;
    

    public RawContentInfo( String contentType, byte[] data) {
       this.contentType = contentType;
       this.content = data;
    }
    public RawContentInfo( byte[] data) {
        
        // Defaults the type to plain data; this is the form signData builds.
        this(RawContentInfo.DATA, data);
     }

    public byte[] getContent() {
        return this.content;
    }
    public String getContentType() {
        return this.contentType;
    }
 }
