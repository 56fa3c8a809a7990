/*
 * Pairs an algorithm profile with its AlgorithmParameters; both can be set at construction or
 * later through setters.
 */
package th.co.solvero.security.pki.Packaging;

import java.security.AlgorithmParameters;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;

public class RawAlgorithmInfo {
    private   AlgorithmProfile algorithm;
    private   AlgorithmParameters params;
    public RawAlgorithmInfo() {
        super();
    }
    public RawAlgorithmInfo( AlgorithmParameters params, AlgorithmProfile algo) {
        this.params = params;
        this.algorithm =algo;
    }
    public void setParameters(AlgorithmParameters params) {
        this.params= params;
    }
    
    public void setAlgorithm ( AlgorithmProfile algo) {
        this.algorithm = algo;
    }
    
    public AlgorithmParameters getAlgorithmParameters() {
        return this.params;
    }
    public  AlgorithmProfile getAlgorithm() {
        return this.algorithm;
    }
    //compare supplied algoritm to current algorithm, using OID
   public boolean isAlgorithm( AlgorithmProfile comp) {
        // A null argument gives false; otherwise the OID strings must match exactly, so this
        // object's algorithm must already be set before the call.
        if ( comp == null) return false;
        String orgOID = this.algorithm.getOID();
        String compOID = comp.getOID();
        if (  orgOID.compareTo( compOID) == 0) return true;
        else
            return false;        
    }

}
