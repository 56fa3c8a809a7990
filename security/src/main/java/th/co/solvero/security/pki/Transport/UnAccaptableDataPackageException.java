/*
 * KeeperSoftException raised with an operation name and a message, both passed straight through.
 */
package th.co.solvero.security.pki.Transport;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class UnAccaptableDataPackageException extends KeeperSoftException 
{
	public UnAccaptableDataPackageException(String oper, String message) {
		super(oper,message);
	}
}
