/*
 * Holds cert store profiles and drives their start and stop as a group. Entries come from
 * operations, matched by provider number, or from profiles, matched by the profile's is test. Only
 * enabled profiles are started or stopped.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.util.ArrayList;
import java.util.Collection;

import th.co.solvero.security.pki.Operation.CertStoreOperation;
import th.co.solvero.security.pki.Operation.CertStoreStartFailException;
import th.co.solvero.security.pki.Operation.CertStoreStopFailException;

/**
 * This Class is Home Keeping List of certificate store
 */
public class CertStoreList extends ArrayList {
	
	protected CertStoreList(int i) {
		super(i);
	}
	
	protected CertStoreList(Collection c) {
		super(c);
	}

	public CertStoreList() {
		super();
	}
	
	public int indexOf(CertStoreProfile csp){
		int p = -1;
		for(int i=0; i<size(); i++){
			if(((CertStoreProfile)get(i)).is(csp)){
				p = i;
				break;
			}
		}
		return p;
	}
	
	public void addCertStore(CertStoreOperation cso){
		boolean found = false;
		for(int i=0; i<size(); i++){
			// An operation matches a profile by provider number, so a second operation with the
			// same number is ignored.
			if(((CertStoreProfile)get(i)).getCertStoreProviderNumber() == cso.getOperatorNumber()){
				found = true;
				break;
			}
		}
		
		if(!found){
			add(new CertStoreProfile(cso));
		}
	}
	
	public void setCertStoreProfile(CertStoreProfile csp){
		CertStoreProfile csp1=null;
		for(int i=0; i<size(); i++){
			if(((CertStoreProfile)get(i)).is(csp)){
				csp1 = (CertStoreProfile)get(i);
				break;
			}
		}
		if(csp1 == null){
			add(csp);
		} else {
			// A matching profile is updated in place through setUpdate, so its position and object
			// identity stay the same.
			csp1.setUpdate(csp);
		}
	}
	
	public void startCertStore() throws CertStoreStartFailException{
		for(int i=0; i<size(); i++){
			CertStoreProfile csp = ((CertStoreProfile)get(i));
			if(csp.isEnabled()){
				// A start failure propagates at once: later profiles are not started, and earlier
				// ones stay running.
				csp.start();
			}
		}
	}
	
	public void stopCertStore() throws CertStoreStopFailException {
		String error = "";
		for(int i=0; i<size(); i++){
			CertStoreProfile csp = ((CertStoreProfile)get(i));
			if(csp.isEnabled()){
				// Stop failures are collected so that every enabled store gets a stop attempt, and
				// a single combined exception follows the loop.
				try{
					csp.stop();
				} catch(CertStoreStopFailException e){
					error += "\n"+e.getMessage();
				}
			}
		}
		if(error.length() > 0){
			throw new CertStoreStopFailException("CertStoreList", "! Some cert store cannot stop as following:" + error);
		}	
	}
}
