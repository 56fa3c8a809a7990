/*
 * Reports encoding failures. The four-argument form composes the message, so object "X" with
 * format "Y" and message "m" gives " Encoding fail in X as format Y, m". The Exception form keeps
 * only e.toString().
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class SecurePackageEncodingFailException extends KeeperSoftException{
	public SecurePackageEncodingFailException(String oper,String object,String format, String message){
		super(oper," Encoding fail in "+object+" as format "+format
			+", "+message);
	}
	public SecurePackageEncodingFailException(String message){
		super("SecurePackager ", message);
	}

	public SecurePackageEncodingFailException(String oper, String message){
		super(oper,message);
	}

	public SecurePackageEncodingFailException(String oper,Exception e){
		super(oper,e.toString());
	}
	
}
