/*
 * Soft keeper exception labelled "Room" that passes the message through unchanged.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class RoomPinException extends KeeperSoftException {
	
	public RoomPinException(String message){
		super("Room",message);
	}
}
