/*
 * Adds CRL bookkeeping to BasicRoom, using the inherited crlReg registry and crlList. keepCRL
 * stores a profile only when the registry accepts it as an update. getToBeUpdateCRLAuthorities
 * lists the CRL-service authorities whose stored profile is missing, undated, unreadable or
 * already past.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.service.RoomServiceDeamond;
import th.co.solvero.security.pki.x.CRL.CRLProfile;

/**
 * The room as the services see it: the shared part of BasicRoom plus CRL keeping.
 */
public class RoomForService extends BasicRoom {
	
	private String DoorState;
	
	// Utilities
	private RoomServiceDeamond service;

	protected RoomForService(SaveHouse house){
		super(house);
	}
	
	
	public void keepCRL(CRLProfile profile) throws ConfigFailException{
		profile.getIssueName();
		// When isUpdate rejects the profile, crlList keeps its previous value and nothing else
		// changes.
		if( crlReg.isUpdate(profile) )
		{
				crlList = crlReg.setProfile(profile);
		}
	}
	
	public Iterator getToBeUpdateCRLAuthorities(){
		Authority[] auths = this.getAuthoritiesByService(ServiceName.CRL);
		ArrayList list = new ArrayList();
		CRLProfile crl;
		Date lastUpdate;
		// The current time is read once before the loop, so every authority is compared against
		// the same instant.
		Date date = Calendar.getInstance().getTime();
		for ( int i=0; i<auths.length; i++ )
		{
			crl = crlList.getProfile(auths[i].getSubjectName().toString());
			if ( crl == null ) 
			{ list.add(auths[i]);
			} else {
				try {
					lastUpdate = crl.getLastUpdate();
					if(lastUpdate == null ) list.add(auths[i]);
					else if( lastUpdate.before(date)) list.add(auths[i]);
				} catch (ParseException e) {
					// A last-update value that cannot be parsed counts as due, so the authority is
					// listed rather than dropped.
					list.add(auths[i]);
				}
			}
		}
		return list.iterator();
	}
	
	
	public TrustedPolicyTaker getTrustedPolicyTaker(){
		return new TrustedPolicyTaker(this);
	}
	
	public void close(){
		
	}
}
