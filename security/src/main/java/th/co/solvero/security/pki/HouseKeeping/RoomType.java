/*
 * Two room types, each pairing an agent-type name from Reference with a one-letter location code.
 * The constructor is private, so StaffRoom and VisitorRoom are the only instances this class
 * creates. getInstance maps a name to one of them.
 */
package th.co.solvero.security.pki.HouseKeeping;

import th.co.solvero.security.pki.Reference;

public class RoomType {
	public static RoomType StaffRoom = new RoomType(Reference.AGENT_TYPE_STAFF,"I");
	public static RoomType VisitorRoom = new RoomType(Reference.AGENT_TYPE_VISITOR,"O");;

	private String name;
	private String location;
	
	private RoomType(String name, String location){
		this.name = name;
		this.location = location;
	}
	
	protected String getLocation(){
		return location;
	}
	
	public static RoomType getInstance(String name) throws RoomTypeNotSuppliedException{
		RoomType rtn;
		// Matching ignores case; a null name fails here with NullPointerException, not
		// RoomTypeNotSuppliedException.
		if ( name.equalsIgnoreCase(Reference.AGENT_TYPE_STAFF) ) rtn = StaffRoom;
		else if ( name.equalsIgnoreCase(Reference.AGENT_TYPE_VISITOR) ) rtn = VisitorRoom;
		else throw new RoomTypeNotSuppliedException(name);
		return rtn;
	}
	
	public static String[] getAllTypeNames(){
		String[] names = new String[2];
		names[0] = "Staff";
		names[1] = "Visitor";
		return names;
	}
	
}
