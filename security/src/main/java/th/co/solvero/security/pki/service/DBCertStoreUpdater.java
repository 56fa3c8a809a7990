/*
 * Timer task that reloads the certificate store from the database on each run. It reports a
 * failure as a critical event and reports success only periodically, through the monitor attached
 * by ServiceTask.setMonitor.
 */
package th.co.solvero.security.pki.service;

import th.co.solvero.security.pki.Operator.DBCertStore;

public class DBCertStoreUpdater extends ServiceTask {

	DBCertStore dbcs ;
	private int cnt =0;
	
	public DBCertStoreUpdater(DBCertStore store) {
		super("Database Certificate Store Reloader");
		dbcs = store;
	}

	void update() {
		cnt++;
		try{
			dbcs.reload();
			// cnt counts every update call, failed ones too, but it is reset only here, after a
			// successful reload finds it at exactly 10.
			if(cnt == 10){
				setEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_STATUS_SLEEP, "finish syncronize certificate list and database certificate store count="+cnt, this)); 
				cnt = 0;
			}
		}catch(Exception e){
			setEvent(ServiceEvent.getCriticalEvent(ServiceEvent.EVENT_STATUS_FAIL, " Error while load certificate from database, "+e.getMessage(), this));
		}
	}
	
}
