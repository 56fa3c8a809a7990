/*
 * Reads CA certificates, trusted certificates and authorities from a Room and caches them in
 * fields, and passes policy and authority changes back to that room. The constructor fills the
 * cache through listCaRegister, and each getter reads from the room again and updates its field
 * before returning it. configService re-reads the authorities and writes each one back through
 * room.updateAuthority.
 */
package management;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.ProfileAlreadyExistException;
import th.co.solvero.security.pki.HouseKeeping.ProfileNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.TrustedPolicies;

import ui.TCDSecureSuite;

public class TrustedManager {
	/**
	 * These package-visible caches hold the arrays returned by the last room read; they are
	 * updated only when listCaRegister, configService or the matching getter runs.
	 */
	CertProfile[] caCertProfileList;
	CertProfile[] trustedCertProfileList;
	Authority[] autoritiesList;
	Room room;
	public TrustedManager(Room room) throws SecureStoreException, ASN1Exception {
		this.room = room;
		listCaRegister();
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"TrustedManager instantiated.");
	}
	public void listCaRegister() throws SecureStoreException, ASN1Exception {
		caCertProfileList = room.getCaCertificates();
		trustedCertProfileList = room.getTrustedCertificates();
		autoritiesList = room.getAuthorities();
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"ListCaRegister");
	}
	/**
	 * Handles the authorities in array order; with no authorities it only logs, and the first
	 * updateAuthority failure stops the loop, leaving any later authorities unprocessed.
	 */
	public void configService() throws SecureStoreException, ASN1Exception, ProfileAlreadyExistException, ProfileNotFoundException, ConfigFailException {
		room.getAllServiceNames();
		autoritiesList = room.getAuthorities();
		for (int i = 0; i < autoritiesList.length; i++) {
			Authority auth = autoritiesList[i];
			auth.getServices();
			room.updateAuthority(auth);
		}
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"ConfigService");
	}
	/**
	 * Reads from the room on every call instead of returning the cached array.
	 */
	public Authority[] getAutoritiesList() throws SecureStoreException, ASN1Exception {
		autoritiesList = room.getAuthorities();
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"GetAuthoritiesList");
		return autoritiesList;
	}
	public CertProfile[] getCaCertProfileList() throws SecureStoreException {
		caCertProfileList = room.getCaCertificates();
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"GetCaCertProfileList");
		return caCertProfileList;
	}
	public CertProfile[] getTrustedCertProfileList() throws SecureStoreException {
		trustedCertProfileList = room.getTrustedCertificates();
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"GetTrustedCertProfileList");
		return trustedCertProfileList;
	}
	public void setTrustedPolicies(TrustedPolicies policies) throws ConfigFailException {
		room.setTrustedPolicies(policies);
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"Set trusted policies "+policies);
	}
	public void updateAuthority(Authority authority) throws ProfileAlreadyExistException, ProfileNotFoundException, ConfigFailException {
		room.updateAuthority(authority);
		TCDSecureSuite.logger.debug("TRUSTED"+"\t"+"Updated authority "+authority);
	}
}
