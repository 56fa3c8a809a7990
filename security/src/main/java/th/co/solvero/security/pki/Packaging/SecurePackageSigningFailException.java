package th.co.solvero.security.pki.Packaging;

/**
 * Unlike its siblings, this extends VelnoViaException rather than KeeperSoftException.
 */
public class SecurePackageSigningFailException extends VelnoViaException{
	public SecurePackageSigningFailException(String oper,String message){
		super(oper,message);
	}

	public SecurePackageSigningFailException(String message){
		super("SecurePackager ", message);
	}
}
