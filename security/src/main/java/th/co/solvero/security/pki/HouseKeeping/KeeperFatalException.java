/*
 * Critical exception for the keeping layer, built either from a worker and message or from another
 * exception.
 */
package th.co.solvero.security.pki.HouseKeeping;

import th.co.solvero.security.pki.CryptOGAFetalException;

public class KeeperFatalException extends CryptOGAFetalException {
  static final long serialVersionUID = 1L;
	public KeeperFatalException(String worker,String message) {
		super(worker+" have critical error as the following message: \r\n"+message);
	}
	/**
	 * Keeps only the exception's toString text in the message.
	 */
	public KeeperFatalException( Exception e) {
		super("Critical error was occured on system,"+e.toString());
	}	

}
