/*
 * Reports failures while opening an envelope; the one-argument form uses "SecurePackager " as the
 * operation name for KeeperSoftException.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageOpenEnvelopeException extends KeeperSoftException{
	public SecurePackageOpenEnvelopeException(String oper, String message){
		super(oper, message);
	}
	
	public SecurePackageOpenEnvelopeException(String message){
		super("SecurePackager ", message);
	}
}
