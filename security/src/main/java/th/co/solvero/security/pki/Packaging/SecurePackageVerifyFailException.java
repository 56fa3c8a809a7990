/*
 * Reports verification failures, such as RawSignedData.getSignerInfo finding no signer for a
 * certificate; the one-argument form uses "SecurePackager " as the operation name.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageVerifyFailException extends KeeperSoftException{
		public SecurePackageVerifyFailException(String oper,String message){
		super(oper,message);
	}
	
	public SecurePackageVerifyFailException(String message){
		super("SecurePackager ", message);
	}

}
