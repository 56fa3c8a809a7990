/*
 * Timer task that calls the room's refreshToken on each run. Its name is built from the room
 * owner's name.
 */
package th.co.solvero.security.pki.service;

import th.co.solvero.security.pki.HouseKeeping.Room;

public class RoomTokenChecker extends ServiceTask {

	int state = 0 ;
	Room room ;

	public RoomTokenChecker(Room room) {
		super(room.getOwner().getName()+"'s room token checker");
	
		this.room = room;
	}

	void update() {
		
		room.refreshToken();
	}

}
