/*
 * Exception for an unsupported MIME type, passing the operation name and message to
 * KeeperSoftException.
 */
package th.co.solvero.security.pki.Transport;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class MimeTypeNotSupportException extends KeeperSoftException 
{
	public MimeTypeNotSupportException(String oper, String message) {
		super(oper,message);
	}
}
