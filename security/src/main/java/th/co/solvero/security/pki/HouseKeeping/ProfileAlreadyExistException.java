/*
 * Soft exception signalling that a profile with the given id already exists.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class ProfileAlreadyExistException extends KeeperSoftException {

	public ProfileAlreadyExistException(String id) {
		super("ProfileRecord ","The Profile #" +id+"  was existing ");
	}

}
