/*
 * Fatal exception for house opening failures, with House as the worker label.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class HouseOpenException extends KeeperFatalException {

	
	public HouseOpenException( String massage) {
		super("House",massage);
	}

}
