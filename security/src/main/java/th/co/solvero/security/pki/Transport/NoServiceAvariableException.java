/*
 * Exception for an unavailable service; the one-argument form labels the operation "Transporter "
 * before passing it to KeeperSoftException.
 */
package th.co.solvero.security.pki.Transport;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class NoServiceAvariableException extends KeeperSoftException 
{
	public NoServiceAvariableException(String oper, String message) {
		super(oper,message);
	}
	
	public NoServiceAvariableException(String message) {
		
		super("Transporter ",message);
	}
}
