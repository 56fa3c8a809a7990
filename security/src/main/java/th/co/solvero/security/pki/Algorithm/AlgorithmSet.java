/*
 * Holds an ordered list of AlgorithmProfile entries for one AlgorithmSetName and looks them up by
 * OID, by name, by a pair of digest and encryption names, or by keyword. addAlgorithm appends the
 * profile, its OID and its name together, so position i in the set, in idxOID and in idxName
 * describes the same profile. Each lookup searches a side list and returns the profile at the
 * matching position. A failed lookup throws AlgorithmSupportException instead of returning null.
 */
package th.co.solvero.security.pki.Algorithm;

import java.util.ArrayList;
import java.util.List;

import th.co.solvero.security.pki.OIDs;

public class AlgorithmSet extends ArrayList{

    private AlgorithmSetName type;
    /**
     * These side lists are filled only by addAlgorithm. Adding through inherited ArrayList methods
     * puts them out of step with the set, and then find and findByKeyWord match the wrong
     * positions.
     */
    private ArrayList idxOID = new ArrayList();
    private ArrayList idxName = new ArrayList();
    
    public AlgorithmSet(AlgorithmSetName type){
        this.type = type;
    }



    public void addAlgorithm(AlgorithmProfile algo){
        add(algo);
        idxOID.add(algo.getOID());
        idxName.add(algo.getName());
    }


    public boolean isSupport(AlgorithmProfile algo){
        return (indexOf(algo)>-1);
    }

    public String getName(){
        return type.getName();
    }

    /**
     * OIDs.NA selects the first profile when the set is not empty. Any other value must equal a
     * stored OID string, and the first match wins.
     */
    public AlgorithmProfile findByOID(String oid) throws AlgorithmSupportException{
        int pointer = -1;
        if(oid.equals(OIDs.NA)){
           if(idxOID.size()>0) pointer = 0;
        }else{
           pointer = idxOID.indexOf(oid);
        }
        if(pointer<0) throw new AlgorithmSupportException(" Algorithm "+type.getName()+" is not support oid:"+oid);
        return (AlgorithmProfile)get(pointer);
    }

    public AlgorithmProfile findByOID(long[] oid) throws AlgorithmSupportException{
        return findByOID(OIDs.fromLongs(oid));
    }


    public AlgorithmProfile findByName(String name) throws AlgorithmSupportException{
        int pointer = idxName.indexOf(name);
        if(pointer<0) throw new AlgorithmSupportException(" Algorithm "+type.getName()+" is not support name:"+name);
        return (AlgorithmProfile)get(pointer);
    }

    /**
     * Returns the first stored name that contains both algorithm names, ignoring case; for
     * example, SHA1 and RSA both occur in SHA1WITHRSA. Because this is a substring test, SHA also
     * matches a name built on SHA256.
     */
    public AlgorithmProfile find(AlgorithmProfile digestAlgo, AlgorithmProfile encAlgo) throws AlgorithmSupportException{
        int pointer = -1;
        String name1 = digestAlgo.getAlgorithmName().toUpperCase();
        String name2 = encAlgo.getAlgorithmName().toUpperCase();
        for(int i=0;i<size();i++){
            String alName = ((String)idxName.get(i)).toUpperCase();
            if(alName.indexOf(name1) >-1 && alName.indexOf(name2)>-1){
                 pointer = i;
                 break;
            }
        }
        if(pointer<0) throw new AlgorithmSupportException(" Algorithm "+type.getName()+" is not support name:"+name1+" with "+name2);
        return (AlgorithmProfile)get(pointer);
    }

    /**
     * Collects, in insertion order, every profile whose isInPath accepts the keys, and throws
     * rather than return an empty list.
     */
    public List findByKeyWord(String keys) throws AlgorithmSupportException{
        ArrayList rtn = new ArrayList();
        for(int p=0;p<idxName.size();p++){
            AlgorithmProfile ap = (AlgorithmProfile)get(p);
            if (ap.isInPath(keys)) rtn.add(ap);
        }
        if(rtn.size()==0) throw new AlgorithmSupportException(" No any Algorithm in set: "+type.getName()+" sound like keys word "+keys);
        return rtn;
    }

}
