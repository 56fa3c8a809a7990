/*
 * Reports encipherment failures; the one-argument form fills the operation name with
 * "SecurePackager " before passing to KeeperSoftException.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageEncipherException extends KeeperSoftException{
	public SecurePackageEncipherException(String oper,String message){
		super(oper,message);
	}
	
	public SecurePackageEncipherException(String message){
		super("SecurePackager ", message);
	}

}
