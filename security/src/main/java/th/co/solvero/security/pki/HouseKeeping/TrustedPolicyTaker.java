package th.co.solvero.security.pki.HouseKeeping;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.AuthorityNotRegisteredException;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.DestinationDefineFailException;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.Trusted.ServiceNotAvariableException;
import th.co.solvero.security.pki.Trusted.TrustedPolicies;
import th.co.solvero.security.pki.Trusted.TrustedPolicyNotEnableException;
import th.co.solvero.security.pki.Trusted.TrustedService;

/**
 * This class is taker of CPS Trusted policy.
 * 
 * 
 */
public class TrustedPolicyTaker {
	/**
	 * Both references come from the room at construction and are not replaced afterwards.
	 */
	private CAList caList;
	private TrustedPolicies policy;
	/**
	 * Starts true and is not read or changed in the methods here.
	 */
	private boolean CRLVerifyStatus=true;
						
	/**
	 * Constructor
	 * 
	 * @param room Object Room
	 */
	TrustedPolicyTaker(Room room){
		policy=room.getTrustedPolicies();
		caList=room.getCAList();
	}
	
	/**
	 * Constructor
	 * 
	 * @param room Object RoomForService
	 */
	TrustedPolicyTaker(RoomForService room){
		policy=room.getTrustedPolicies();
		caList=room.getCAList();
	}
	
	/**
	 * Is Trusted Policy allow ?
	 * 
	 * @return
	 */
	public boolean isEnable(){
		return policy.isEnable();
	}
	
	/**
	 * Is trusted service OCSP allow ?
	 * 
	 * @return
	 */
	public boolean isOCSPEnable(){
		// Each of these checks reads the service flag directly, so the result does not depend on
		// whether the policy as a whole is enabled.
		return policy.getService(ServiceName.OCSP).isEnable();
	}

	/**
	 * Is trusted service CRL allow ?
	 * 
	 * @return
	 */
	public boolean isCRLEnable(){
		return policy.getService(ServiceName.CRL).isEnable();
	}
	
	/**
	 * Is trusted service TimeStamp allow ?
	 * @return
	 */
	public boolean isTimestampnable(){
		return policy.getService(ServiceName.TIMESTAMP).isEnable();
	}

	/**
	 * Is trusted service CSR allow ?
	 * 
	 * @return
	 */
	public boolean isCSREnable(){
		return policy.getService(ServiceName.CSR).isEnable();
	}
	
	/**
	 * Get OCSP Service of the CA
	 * 
	 * @param cert CA Certificate
	 * @return Object AuthorityService
	 * @throws ASN1Exception Name is not X.500 Distinguish Name
	 */
	public AuthorityService getOCSPAuthorityService(CertProfile cert)throws ASN1Exception {
		// The OCSP, CRL and CSR lookups derive the name through Authority.getAuthorityName, while
		// the timestamp lookup uses cert.getAuthorityName.
		String authorityName=Authority.getAuthorityName(cert); 
		Authority auth=caList.getAuthority(authorityName);
		// An unregistered authority gives null here, whereas getService throws in that case.
		if(auth!=null)
			return auth.findService(ServiceName.OCSP);
		else
			return null;
	}
	
	/**
	 * Get Timestamp Service of the CA
	 * 
	 * @param cert CA Certificate
	 * @return object AuthorityService
	 * @throws ASN1Exception Name is not X.500 Distinguish Name
	 */
	public AuthorityService getTimeStampAuthorityService(CertProfile cert)throws ASN1Exception {
		String authorityName=cert.getAuthorityName();
		Authority auth=caList.getAuthority(authorityName);
		if(auth!=null)
			return auth.findService(ServiceName.TIMESTAMP);
		else
			return null;
	}
	
	/**
	 * Get CRL Service of the CA
	 * 
	 * @param cert CA Certificate
	 * @return object AuthorityService
	 * @throws ASN1Exception Name is not X.500 Distinguish Name
	 */
	public AuthorityService getCRLAuthorityService(CertProfile cert)throws ASN1Exception {
		String authorityName=Authority.getAuthorityName(cert); 
		Authority auth=caList.getAuthority(authorityName);
		if(auth!=null)
			return auth.findService(ServiceName.CRL);
		else
			return null;
	}
	
	/**
	 * Get CSR Service of the CA
	 * 
	 * @param cert CA Certificate
	 * @return object AuthorityService
	 * @throws ASN1Exception Name is not X.500 Distinguish Name
	 */
	public AuthorityService getCSRAuthorityService(CertProfile cert)throws ASN1Exception {
		String authorityName=Authority.getAuthorityName(cert); 
		Authority auth=caList.getAuthority(authorityName);
		if(auth!=null)
			return auth.findService(ServiceName.CSR);
		else
			return null;
	}
	
	/**
	 * Find AuthorityService Setting
	 * 
	 * @param service Service Name
	 * @return Object AuthorityService
	 * @throws ServiceNotAvariableException no available service.
	 * @throws AuthorityNotRegisteredException CA is not registered, no setting.
	 * @throws TrustedPolicyNotEnableException Trusted Policy is not enable
	 */
	public AuthorityService getService(CertProfile cert,ServiceName service)throws DestinationDefineFailException {
		// Fixed services resolve through the trusted policy, ignoring cert. Other services use the
		// certificate's authority, so cert may be null only for fixed services.
		Authority auth;
		
		if(service.isFix()) {
			auth=getTrustedAuthority(service);
		}else{		
			try {
				String authorityName=cert.getAuthorityName();
						
				auth=caList.getAuthority(authorityName);
				if(auth==null) {
					throw new AuthorityNotRegisteredException(authorityName);
				}
			} catch (ASN1Exception e) {
				// The ASN1Exception is not kept as the cause; only this message is passed on.
				throw new DestinationDefineFailException(" error while define the name of authority.");
			}
		}
		// Both branches either leave auth non-null or throw, so this call cannot see null.
		AuthorityService as=auth.findService(service);
		if(as==null) {
			throw new ServiceNotAvariableException(auth,service);				
		}
		return as;
	}

	/**
	 * Find Trusted Service setting
	 * 
	 * @param service Service to find
	 * @return Trusted Service
	 * @throws TrustedPolicyNotEnableException Trusted Policy is not enable 
	 * @throws ServiceNotAvariableException Service is not availabled
	 * @throws AuthorityNotRegisteredException Service Point to CA is not registered 
	 */
	public Authority getTrustedAuthority(ServiceName service)
		throws AuthorityNotRegisteredException,TrustedPolicyNotEnableException,ServiceNotAvariableException{
		Authority auth;
		// Failures are checked in order: policy disabled, then service disabled, then authority
		// not registered. Only the first one found is reported.
		if(policy.isEnable()){
			TrustedService tservice=policy.getService(service);
			if(tservice.isEnable()){
				auth=caList.getAuthority(tservice.getAuthorityName());
				if(auth==null)
					throw new AuthorityNotRegisteredException(tservice.getAuthorityName());
			}else
				throw new ServiceNotAvariableException(service);
		}else
			throw new TrustedPolicyNotEnableException();
		
		return auth;
	}

}
