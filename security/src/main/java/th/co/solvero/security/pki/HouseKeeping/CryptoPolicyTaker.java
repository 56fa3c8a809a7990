/*
 * Chooses the signing, data encryption and key wrapping algorithms for an agent from an
 * AlgorithmSupportTable. For each of the three, an agent setting of NA, in any case, picks the
 * first entry of the matching set, and any other value is looked up as an OID. The message digest
 * is not stored but worked out on each call from the signing algorithm.
 */
package th.co.solvero.security.pki.HouseKeeping;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;

public class CryptoPolicyTaker{
	
	private AlgorithmSupportTable algoTable ;
	/**
	 * Filled from the table at construction; macAlgoSet is the set that getMessageDigestAlgo
	 * searches.
	 */
	public AlgorithmSet signingAlgoSet,dataEncryptionAlgoSet,keyWrappingAlgoSet,encipherAlgoSet,macAlgoSet ;
	private AlgorithmProfile signingAlgo,dataEncryptionAlgo,keyWrappingAlgo;
	CryptoPolicyTaker(AlgorithmSupportTable algoTable,AgentProfile agent) throws AlgorithmSupportException
	{
		signingAlgoSet = algoTable.getSignatureAlgorithm();
		dataEncryptionAlgoSet = algoTable.getSymetricEncryptionAlgorithm();
		keyWrappingAlgoSet = algoTable.getAsymetricEncryptionAlgorithm();
		encipherAlgoSet = algoTable.getEncryptionAlgorithm();
		macAlgoSet = algoTable.getMessageDigestAlgorithm();
		 
		String singingAlgoOID = agent.getSignatureAlgo();
		if(singingAlgoOID.equalsIgnoreCase("NA"))
			this.signingAlgo = (AlgorithmProfile) signingAlgoSet.get(0);
		else
			this.signingAlgo = signingAlgoSet.findByOID(agent.getSignatureAlgo());
		
		String encAlgoOID = agent.getEncryptionAlgo();
		if(encAlgoOID.equalsIgnoreCase("NA"))
			this.dataEncryptionAlgo = (AlgorithmProfile) this.dataEncryptionAlgoSet.get(0);
		else
			this.dataEncryptionAlgo = this.dataEncryptionAlgoSet.findByOID(encAlgoOID);
		
		
		String wrappingAlgoOID = agent.getKeyWrapAlgo();
		if(wrappingAlgoOID.equalsIgnoreCase("NA"))
			this.keyWrappingAlgo = (AlgorithmProfile) this.keyWrappingAlgoSet.get(0);
		else
			this.keyWrappingAlgo = this.keyWrappingAlgoSet.findByOID(wrappingAlgoOID);
		
		
	}
	
	public AlgorithmProfile getSigningAlgo()
	{
		return this.signingAlgo;
	}
	public AlgorithmProfile getMessageDigestAlgo() throws AlgorithmSupportException
	{	
		// Takes the digest name reported by the chosen signing algorithm and finds the entry with
		// that name in macAlgoSet, so changing the signing choice changes the digest too.
		return this.macAlgoSet.findByName(this.signingAlgo.getMessageDigestAlgorithmName());
	}
	public AlgorithmProfile getEncryptionAlgo()
	{
		return this.dataEncryptionAlgo;
	}
	public AlgorithmProfile getKeyWrapAlgo()
	{
		return this.keyWrappingAlgo;
	}
}
