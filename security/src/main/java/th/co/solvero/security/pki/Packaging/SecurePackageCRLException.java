/*
 * Reports CRL failures in secure packaging; the one-argument form supplies "SecurePackager " as
 * the operation name to KeeperSoftException.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageCRLException extends KeeperSoftException{
	public SecurePackageCRLException(String oper,String message){
		super(oper,message);
	}
	
	public SecurePackageCRLException(String message){
		super("SecurePackager ", message);
	}
}
