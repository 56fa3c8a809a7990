/*
 * Soft keeper exception labelled "Room" whose message is prefixed with "Operation fail as" and a
 * CRLF.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class RoomOperationException extends KeeperSoftException {
	public RoomOperationException(String message){
		super("Room",new StringBuilder("Operation fail as \r\n").append(message).toString());
	}
}
