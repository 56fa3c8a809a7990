/*
 * Reports envelope building failures; the one-argument form uses "SecurePackager " as the
 * operation name for KeeperSoftException.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageEnvelopeException extends KeeperSoftException{
	public SecurePackageEnvelopeException(String oper, String message){
		super(oper, message);
	}
	
	public SecurePackageEnvelopeException(String message){
		super("SecurePackager ", message);
	}
}
