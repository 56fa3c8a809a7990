/*
 * Reports invalid package data. The three-argument form gives " The data package " plus the
 * object, " not valid, " and the message; RawSecurePackager passes " Raw Data " as that object.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageInvalidDataException extends KeeperSoftException{
	public SecurePackageInvalidDataException(String oper,String object, String message){
		super(oper," The data package "+object+" not valid, "+message);
	}
	public SecurePackageInvalidDataException(String message){
		super("SecurePackager ", message);
	}
	public SecurePackageInvalidDataException(String oper, String message){
		super(oper,message);
	}
}
