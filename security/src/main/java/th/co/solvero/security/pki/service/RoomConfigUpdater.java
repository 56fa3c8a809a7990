/*
 * Timer task that, on each run, asks the room to reload its CRL register, then its room
 * configuration, then its owner's configuration. Each step sits in its own try block, so a failure
 * in one is reported as a critical event and the later steps still run. An info event is sent only
 * when a step returns true.
 */
package th.co.solvero.security.pki.service;

import th.co.solvero.security.pki.HouseKeeping.Room;

public class RoomConfigUpdater extends ServiceTask {

	Room room ;	
	
	public RoomConfigUpdater(Room room) {

		// The task name comes from room.getOwner().getName(), so the room must already have an
		// owner when this is built.
		super(room.getOwner().getName()+"'s Room configuration updater");

		this.room = room;
	}

	void update() {

		try {

			if(room.reloadCRL())	{
				//--- log event
				setEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_STATUS_SLEEP, "finish load CRL Register on new update", this));
			}

		}catch(Exception e) 	{

			// log : can not load CRL Register
			setEvent(ServiceEvent.getCriticalEvent(ServiceEvent.EVENT_STATUS_FAIL, " Error while load new CRL Register table ", this));
		}

		try {

			// Runs even if the CRL reload above threw. The failure messages in these blocks carry
			// no exception detail.
			if(room.updateRoomConfig()){
				setEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_STATUS_SLEEP, "finish load Room Configuration on new update", this));
			}
		}catch(Exception e) 	{

			// log : can not update room configuration
			setEvent(ServiceEvent.getCriticalEvent(ServiceEvent.EVENT_STATUS_FAIL, " Error while load new Room Configuration ", this));
		}
		
		try {
		
			if(room.reloadOwner()){
				setEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_STATUS_SLEEP, "finish reload agent configuration", this));
			}
		}catch(Exception e) 	{

			// log : can not reload agent configuration
			setEvent(ServiceEvent.getCriticalEvent(ServiceEvent.EVENT_STATUS_FAIL, " Error while reload agent configuration ", this));
		}
	}

}
