/*
 * Fatal keeper exception whose source label is always "Room".
 */
package th.co.solvero.security.pki.HouseKeeping;

public class RoomLockException extends KeeperFatalException {

	public RoomLockException(String message){
		super("Room",message);
	}
}
