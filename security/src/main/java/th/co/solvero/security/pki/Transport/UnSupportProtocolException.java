/*
 * KeeperSoftException taking an operation name and a message; UnSupportProtocolPropertyException
 * builds both from protocol names.
 */
package th.co.solvero.security.pki.Transport;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class UnSupportProtocolException extends KeeperSoftException 
{
	public UnSupportProtocolException(String oper, String message) {
		super(oper,message);
	}
}
