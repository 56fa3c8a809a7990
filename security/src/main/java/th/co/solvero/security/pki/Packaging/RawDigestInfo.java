/*
 * Pairs a digest value with the algorithm that produced it.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;

public class RawDigestInfo {
    private   AlgorithmProfile digestAlgo;
    private   byte[] digest;
    public RawDigestInfo() {
        super();
    }

    /**
     * Note the argument order: the digest comes first and the algorithm second.
     */
    public RawDigestInfo(byte[] digest, AlgorithmProfile algo) {
        this.digest = digest;
        this.digestAlgo =algo;
    }
    public void setDigest(byte[] digest) {
        this.digest= digest;
    }
    
    public void setAlgorithm ( AlgorithmProfile algo) {
        this.digestAlgo = algo;
    }
    
    public byte[] getDigest() {
        return this.digest;
    }
    public  AlgorithmProfile getAlgorithm() {
        return this.digestAlgo;
    }
    public boolean isAlgorithm( AlgorithmProfile comp) {
        // A null comp gives false; otherwise the OIDs are compared as strings, so digestAlgo must
        // already be set.
        if ( comp == null) return false;
        String orgOID = this.digestAlgo.getOID();
        String compOID = comp.getOID();
        if (  orgOID.compareTo( compOID) == 0) return true;
        else
            return false;
        
    }
    
    

}
