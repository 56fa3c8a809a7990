/*
 * Reports problems with packaging material; the one-argument form supplies "SecurePackager " as
 * the operation name to KeeperSoftException.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageMaterialException extends KeeperSoftException{
	public SecurePackageMaterialException(String oper,String message){
		super(oper,message);
	}
	public SecurePackageMaterialException(String message){
		super("SecurePackager ", message);
	}
}
