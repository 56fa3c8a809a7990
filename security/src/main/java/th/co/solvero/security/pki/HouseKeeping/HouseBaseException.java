/*
 * Warning-level exception raised by the house, with House as the worker label.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class HouseBaseException extends KeeperSoftException {

	public HouseBaseException(String massage) {
		super("House",massage);
	}

}
