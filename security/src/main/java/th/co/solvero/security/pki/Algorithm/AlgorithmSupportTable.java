/*
 * Maps each AlgorithmSetName to an AlgorithmSet through two parallel structures: the name at
 * position i of types selects set[i]. getAlgorithmSet checks membership first and throws
 * AlgorithmSupportException for an unknown name, while the typed getters index directly.
 */
package th.co.solvero.security.pki.Algorithm;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmSupportTable{

    private String version = "Algorithm support table";
    /**
     * types and set must stay aligned by position. Both are protected and are filled outside the
     * constructor, which sets only the version.
     */
    protected ArrayList types = new ArrayList();
    protected AlgorithmSet[] set;

    public AlgorithmSupportTable(String version){
        this.version = version;
    }


    public String getVersion(){ return version; }

    public List getTypeList(){ return (List)types; }

    public AlgorithmSet getAlgorithmSet(AlgorithmSetName type) throws AlgorithmSupportException{
        // indexOf uses equals, which AlgorithmSetName does not override, so an alias such as
        // DIGEST_ALGO finds the MESSAGE_DIGEST entry because it is the same object.
        if(types.indexOf(type)>-1){
            return set[types.indexOf(type)];
        }else{
            throw new AlgorithmSupportException("Algorithm type "+type.getName()+" not found in Algorithm support table .");
        }
    }

    /**
     * There is no membership check here or in the other typed getters. When the name is absent,
     * indexOf returns -1 and the array access throws an unchecked ArrayIndexOutOfBoundsException,
     * unlike getAlgorithmSet.
     */
    public AlgorithmSet getEncryptionAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.ENCRYPTION_ALGO)];
    }

    public AlgorithmSet getSymetricEncryptionAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.ENCRYPT_SYMETRIC)];
    }

    public AlgorithmSet getAsymetricEncryptionAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.ENCRYPT_ASYMETRIC)];
    }

    public AlgorithmSet getPasswordBaseEncryptionAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.PASSWORD_BASE_ENCRYPTION)];
    }

    public AlgorithmSet getKeyPairAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.KEY_PAIR_ALGO)];
    }

    public AlgorithmSet getSignatureAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.SIGNATURE_ALGO)];
    }

    public AlgorithmSet getKeyGenAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.KEY_GEN_ALGO)];
    }

    public AlgorithmSet getKeyWrapAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.KEY_WRAP_ALGO)];
    }

    public AlgorithmSet getMessageDigestAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.MESSAGE_DIGEST)];
    }

    public AlgorithmSet getSecureRandomAlgorithm(){
        return set[types.indexOf(AlgorithmSetName.SECURE_RANDOM)];
    }


}
