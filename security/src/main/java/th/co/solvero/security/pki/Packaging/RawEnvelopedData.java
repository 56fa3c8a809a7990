/*
 * Holds the raw form of CMS EnvelopedData: one encrypted-content block and an ordered list of
 * recipient entries. It also keeps a content-encryption key that only this package and subclasses
 * can reach. Recipients are matched to a certificate by asking each entry in turn.
 */
package th.co.solvero.security.pki.Packaging;

import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.SecretKey;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;

public class RawEnvelopedData {
    private RawEncryptedInfo encryptedInfo;
    /**
     * Untyped list of RawRecipientInfo in insertion order; addRecipient also accepts duplicates.
     */
    private ArrayList recipients;
    private int version = 0;    //Sepicification of encrypted data version

    private SecretKey encryptionKey;
    
    public RawEnvelopedData() {
        super();
        this.encryptedInfo= null;
        this.recipients= new ArrayList();
    }
    public RawEnvelopedData( RawEncryptedInfo encryptedData) {
        this();
        this.encryptedInfo = encryptedData;
    }

    public RawEncryptedInfo getEncryptedInfo() {
        return this.encryptedInfo;
    }
    public RawRecipientInfo getRecipientInfo( CertProfile cert) throws ASN1Exception {
        RawRecipientInfo recp  = null;
        // Linear scan that returns the first recipient whose isCert accepts the certificate, or
        // null when none does; an ASN1Exception from isCert ends the search.
        for( int i=0; i<this.recipients.size(); i++) {
            RawRecipientInfo rcp = (RawRecipientInfo) recipients.get(i);
            if (rcp.isCert(cert)) {
                recp = rcp;
                break;
            }

        }
        return recp;
    }
    
    public Iterator getRecipients() {
        // Iterator over the internal list itself, so its remove() deletes recipients from this
        // object.
        return this.recipients.iterator();
    }
    public void setEncryptedInfo( RawEncryptedInfo encData) {
        this.encryptedInfo = encData;  
    }
    public void addRecipient( RawRecipientInfo recp) {
        this.recipients.add(recp);
    }
    /**
     * Protected, so only this package and subclasses can read or set the key.
     */
    protected SecretKey getEncryptionKey() {
        return this.encryptionKey;
    }
    protected void setEncryptionKey(SecretKey encKey) {
        this.encryptionKey = encKey;
    }

}
