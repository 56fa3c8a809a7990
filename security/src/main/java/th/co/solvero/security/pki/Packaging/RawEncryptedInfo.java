/*
 * Holds ciphertext together with its encryption algorithm, its encoded algorithm parameters and
 * the OID of the content type that was encrypted, all replaceable through setters.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.OIDs;

public class RawEncryptedInfo {
    private   AlgorithmProfile encryptionAlgo;
    /**
     * The parameters are kept as raw bytes, not as a parsed parameters object.
     */
    private   byte[] params;
    private byte[] encryptedData;
    /**
     * Plain data is the default, and it stays unless a setter or the four-argument constructor
     * replaces it.
     */
    private String contentOID = OIDs.PKCS7Data;
    
    public RawEncryptedInfo() {
    }
    public RawEncryptedInfo(byte[] cipherText, AlgorithmProfile algo, byte[] parameters) {
        // The three-argument form fixes the content type to plain data.
        this(cipherText, algo, parameters, OIDs.PKCS7Data);
    }
    /**
     * Goes through the setters, so the given oid replaces the default even when it is null.
     */
    public RawEncryptedInfo(byte[] cipherText, AlgorithmProfile algo, byte[] parameters, String oid) {
        this();
        this.setCipherText(cipherText);
        this.setAlgorithm(algo);
        this.setAlgorithmParameters(parameters);
        this.setContentTypeOID(oid);
    }
    public void setAlgorithm(AlgorithmProfile algo) {
        this.encryptionAlgo = algo;
    }
    public void setCipherText( byte[] cipherText) {
        this.encryptedData = cipherText;    
    }
    public void setAlgorithmParameters( byte[] parameters) {
        this.params = parameters;
    }
    public void setContentTypeOID(String oid){
        this.contentOID = oid;
    }
    public byte[] getCipherText() {
        return this.encryptedData;
    }
    public AlgorithmProfile getAlgorithm() {
        return this.encryptionAlgo;
    }
    public byte[] getAlgorithmParameters() {
        return this.params;
    }
    public String getContentTypeOID(){
        return this.contentOID ;
    }
    
}
