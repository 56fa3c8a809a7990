/*
 * Exception for a packaging failure; the one-argument form labels the operation "Transporter "
 * before passing it to KeeperSoftException.
 */
package th.co.solvero.security.pki.Transport;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class PackagingFailException extends KeeperSoftException 
{
	public PackagingFailException(String oper, String message) {
		super(oper,message);
	}

	public PackagingFailException(String message) {
		
		super("Transporter ",message);
	}
}
