package VelnoVia;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.XML.XMLSecurePackager;

/**
 *SecurePackager : control all operation as SecurePackager
 */
public class P7SecurePackager extends XMLSecurePackager
{
	
	/**
	 *Constructor: hands the given room to XMLSecurePackager
	 */
	public P7SecurePackager(Room aagent) 
		throws AlgorithmSupportException
				, EntryNotFoundException
				, SecureStoreException		
	{
		// All packaging behaviour is inherited; the room supplies the keys and store used.
		super(aagent);
	}

}
