/*
 * Looks up AlgorithmProfile entries by identifier in four of the algorithm sets held by an
 * AlgorithmSupportTable: digest, signature, data encryption and key wrapping. The constructor
 * takes the set references from the table once. Each lookup then forwards to that set's findByOID.
 */
package th.co.solvero.security.pki.Algorithm;

import th.co.solvero.security.pki.Operator.AlgorithmOperator;

/**
 *
 * This class provides the algorithms operator utilities tools.
 */

public class AlgoUtils extends AlgorithmOperator{

	private AlgorithmSet digestAlgos;
	private AlgorithmSet signatureAlgos;
	private AlgorithmSet dataEncryptAlgos;
	private AlgorithmSet keyWrapAlgos;
	private AlgorithmSet encryptAlgos;
	
	/**
	 * The table goes to the superclass, and the set references are read from it here once. The
	 * lookups below use only these fields.
	 */
	public AlgoUtils(AlgorithmSupportTable algoTable){
		super(algoTable);
		digestAlgos=algoTable.getMessageDigestAlgorithm();
		signatureAlgos=algoTable.getSignatureAlgorithm();
		// Data-encryption lookups are served from the table's symmetric set.
		dataEncryptAlgos=algoTable.getSymetricEncryptionAlgorithm();
		// Key-wrapping lookups are served from the table's asymmetric encryption set.
		keyWrapAlgos=algoTable.getAsymetricEncryptionAlgorithm();
		encryptAlgos=algoTable.getEncryptionAlgorithm();
	}

	/**
	 * Lookups catch nothing, so an AlgorithmSupportException from findByOID reaches the caller
	 * unchanged.
	 */
	public AlgorithmProfile getDigestAlgorithmByOID(String oid)throws AlgorithmSupportException{
		return digestAlgos.findByOID(oid);
	}

	public AlgorithmProfile getSignatureAlgorithmByOID(String oid)throws AlgorithmSupportException{
		return signatureAlgos.findByOID(oid);	
	}
	public AlgorithmProfile getDataEncryptionAlgorithmByOID(String oid)throws AlgorithmSupportException{
		return dataEncryptAlgos.findByOID(oid);
	}

	public AlgorithmProfile getKeyWrappingAlgorithmByOID(String oid)throws AlgorithmSupportException{
		return keyWrapAlgos.findByOID(oid);	
	}

	public AlgorithmProfile getDigestAlgorithmByName(String algName)throws AlgorithmSupportException{
		return digestAlgos.findByOID(algName);
	}

	public AlgorithmProfile getSignatureAlgorithmByName(String algName)throws AlgorithmSupportException{
		return signatureAlgos.findByOID(algName);	
	}
	public AlgorithmProfile getDataEncryptionAlgorithmByName(String algName)throws AlgorithmSupportException{
		return dataEncryptAlgos.findByOID(algName);
	}

	public AlgorithmProfile getKeyWrappingAlgorithmByName(String algName)throws AlgorithmSupportException{
		return keyWrapAlgos.findByOID(algName);	
	}

}
