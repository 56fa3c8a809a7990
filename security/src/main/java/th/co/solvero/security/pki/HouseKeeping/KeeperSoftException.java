/*
 * Warning-level checked exception; the wrapping constructor keeps the original exception as its
 * cause.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class KeeperSoftException extends Exception {

	public KeeperSoftException(String worker,String message) {
		super("There is warning on "+worker  +" as the message " + message);
	}
	public KeeperSoftException(Exception e ) {
		super(e);
	}
}
