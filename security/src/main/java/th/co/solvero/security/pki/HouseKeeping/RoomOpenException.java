/*
 * Soft keeper exception carrying the caller's message under the source label "Room".
 */
package th.co.solvero.security.pki.HouseKeeping;

public class RoomOpenException extends KeeperSoftException {

	public RoomOpenException(String message){
		super("Room",message);
	}
}
