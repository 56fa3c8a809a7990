/*
 * Checked exception that RoomType.getInstance throws, with the unmatched type name wrapped in
 * fixed text.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class RoomTypeNotSuppliedException extends Exception {
	
	public RoomTypeNotSuppliedException(String message){
		super(new StringBuilder(" Room type name :")
				.append(message)
				.append("Was not supplied .").toString());
	}
}
