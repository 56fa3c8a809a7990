package th.co.solvero.security.pki.HouseKeeping;

import java.io.File;

import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CSRProfileVerifyException;
import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.TrustedPolicies;
import th.co.solvero.security.utils.SysEnv;
import th.co.solvero.security.xml.Explorable;
import th.co.solvero.security.xml.XMLConfigEngineException;
import th.co.solvero.security.xml.XMLConfigFile;
import th.co.solvero.security.xml.XMLConfigFileBackupException;
import th.co.solvero.security.xml.XMLConfigFileLoadException;
import th.co.solvero.security.xml.XMLConfigFileManipulateException;
import th.co.solvero.security.xml.XMLConfigFileNotFoundException;
import th.co.solvero.security.xml.XMLConfigFilePreException;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

/**
 * Holds the room configuration file and in-memory lists built from it; every change is written,
 * then all lists are rebuilt from the file.
 */
public class RoomConfig extends XMLConfigFile implements Explorable {
	// Attributes
	protected String rootConfig, csrParentName;
	protected CSRList	csrList;
	protected CAList	caList;	
	protected CertStoreList	csl;
	protected String cslParentName;
	protected TrustedPolicies	trustedPolicies;
	protected String	trustedParentName,trusted;
	protected String caParentName;
	
	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * Construct this RoomConfig object. It will load the room configuration
	 * file under the given base directory, then the CSR list, the certificate
	 * authority list, the cert store list and the trusted policies
	 * 
	 * @param base
	 *            String type of directory that contains the configuration file
	 * @throws ConfigFailException
	 *             in case of there is fault on loading the lists
	 */
	public RoomConfig(String base) throws ConfigFailException, XMLConfigFileNotFoundException, 
			XMLConfigFileLoadException, XMLRecordDataException, XMLConfigEngineException {
		// The file path is the base directory joined to the fixed room config file name.
		super(base + SysEnv.FS + CryptOGAFormat.ROOM_CONFIG_FILE_NAME);
		rootConfig = CryptOGAFormat.ROOM_CONFIG_ROOT;
		csrParentName = CryptOGAFormat.CSR_PARENT;
		caParentName = CryptOGAFormat.CA_PARENT;
		cslParentName = CryptOGAFormat.CERT_STORE_PARENT;
		trustedPolicies = new TrustedPolicies();
		trustedParentName = CryptOGAFormat.TRUSTED_PARENT;
		trusted = CryptOGAFormat.TRUSTED;
		// Load order matters: each loader may add its missing parent element under rootConfig, so
		// the root name must already be set above.
		try {
			loadProfileList();
			loadCAList();
			loadCertStoreList();
			loadTrustedPolicies();
			// Only the two listed exception types are wrapped; the XML exceptions declared on the
			// constructor pass through.
			return;
		} catch (CSRProfileVerifyException e) {
			throw new ConfigFailException("Load CSR List ", e.getMessage());
		} catch (ProfileAlreadyExistException e) {
			throw new ConfigFailException("Load all profiles ", e.getMessage());
		}
	}

	/**
	 * Does nothing when the file already exists, so an existing configuration is never
	 * overwritten.
	 */
	public static void initConfigFile(String base)throws ConfigFailException{
		File  configFile =	new File(base + SysEnv.FS + CryptOGAFormat.ROOM_CONFIG_FILE_NAME);
		if (! configFile.exists()) {
			String     configText;
			String         csrTag,  caTag ;			
			
			configText = "";
			try {
				// Only the CSR and CA parent elements are seeded; the cert store parent is added
				// later by loadCertStoreList when it is missing.
				csrTag =   "\r\n\t\t" + XMLUtils.elementTag(CryptOGAFormat.CSR_PARENT,"");
				caTag =   "\r\n\t\t" + XMLUtils.elementTag(CryptOGAFormat.CA_PARENT,"");
				configText +=     "\r\n\t"
						+ XMLUtils.elementTag(CryptOGAFormat.ROOM_CONFIG_ROOT,csrTag + caTag);
				XMLUtils.initXMLFile(configFile, configText);
			} catch (Exception e) {
				// Every failure while building or writing the file becomes one
				// ConfigFailException.
				throw new ConfigFailException("Error while room configuration file initialization ", e.toString());
			}
		}		
	}
	
	/***********************************************************************************/
	
	public String explore() {
		String  rtn;
		NodeList  nl;
		rtn = "";
		nl = super.getNodeList(rootConfig);
		// The root dump already covers its children, so the sections below appear twice in the
		// output; the cert store section is printed only within the root.
		for (int c = 0; c < nl.getLength(); c++) {
			rtn += XMLUtils.nodeExplorer(nl.item(c), "", 0);
		}
		nl = super.getNodeList(csrParentName);
		for (int c = 0; c < nl.getLength(); c++) {
			rtn += XMLUtils.nodeExplorer(nl.item(c), "", 0);
		}
		nl = super.getNodeList(caParentName);
		for (int c = 0; c < nl.getLength(); c++) {
			rtn += XMLUtils.nodeExplorer(nl.item(c), "", 0);
		}
		nl = super.getNodeList(trustedParentName);
		for (int c = 0; c < nl.getLength(); c++) {
			rtn += XMLUtils.nodeExplorer(nl.item(c), "", 0);
		}
		return rtn;
	}	
	
	/***********************************************************************************/
	public CSRList getProfileList() {
		return csrList;
	}

	/**
	 * Add profiles to configuration
	 * 
	 * @param profiles
	 *            CSRProfile array that was added
	 * @return CSRList the list of CSR profiles
	 * @throws ConfigFailException
	 *             in case of there is any error while it write profile to
	 *             configuration
	 * @throws ProfileAlreadyExistException
	 *             in case of profile is already exist in list
	 * @throws XMLConfigFileManipulateException
	 *             in case of the configuration file couldn't be updated
	 */
	public CSRList addProfile(CSRProfile[] profiles) throws ConfigFailException, 
			ProfileAlreadyExistException, XMLConfigFileManipulateException {
		// Only non-empty arrays are processed; an empty array writes nothing and returns the
		// current list.
		if (profiles.length > 0) {
			for (int i = 0; i < profiles.length; i++) {
				// A profile already marked registered counts as existing, even when it is missing
				// from the list.
				if ((profiles[i].isRegistered()) || (csrList.indexOf(profiles[i]) > -1))
					throw new ProfileAlreadyExistException(profiles[i].getSN());
			}
			for (int i = 0; i < profiles.length; i++) {
				try {
					// Elements added before a failing entry stay in the pending document and
					// are not applied here.
					addElement(profiles[i]);
				} catch (Exception e) {
					throw new ConfigFailException("Add new profile to xml ", e.toString());
				}
			}
			try {
				// A single apply for the whole batch, so the file is written once.
				apply();
			} catch (Exception e) {
				throw new XMLConfigFileManipulateException(e.toString());
			}
		}
		return csrList;
	}

	/**
	 * Add new CSR profile to configuration
	 * 
	 * @param profile
	 *            CSRProfile the profile that was added
	 * @return CSRList the list of CSR profiles
	 * @throws ConfigFailException
	 *             in case of there is any error while it write profile to
	 *             configuration
	 * @throws ProfileAlreadyExistException
	 *             in case of profile is registered or already exist in list
	 */
	public CSRList addProfile(CSRProfile profile)
			throws ConfigFailException, XMLConfigFileManipulateException, ProfileAlreadyExistException, CSRProfileVerifyException {
		if (profile.isRegistered())
			throw new ProfileAlreadyExistException(" ");
		if (csrList.indexOf(profile) > -1) {
			throw new ProfileAlreadyExistException(profile.getSN());
		}
		try {
			addElement(profile);
			// Changes reach the file only through apply, which also reloads every list.
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Add new profile to xml ", e.toString());
		}
		return csrList;
	}

	/**
	 * Update CSR profile
	 * 
	 * @param profile
	 *            CSRProfile that was updated
	 * @return CSRList content
	 * @throws ConfigFailException
	 *             in case of any problem while it accessing configuration file
	 * @throws ProfileNotFoundException
	 *             in case of it didn't find profile in the list
	 * @throws CSRProfileVerifyException
	 *             in case of profile wasn't verified
	 */
	public CSRList updateProfile(CSRProfile profile) throws ConfigFailException, 
			ProfileNotFoundException, CSRProfileVerifyException {
		// Verification comes before the lookup, so an invalid profile fails with a verify error
		// even when it is absent.
		profile.verify();
		if (csrList.indexOf(profile) < 0)
			throw new ProfileNotFoundException(profile.getSN());
		try {
			updElement(profile);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Update Profile to config file ", e.toString());
		}
		return csrList;
	}

	/**
	 * Delete the given CSR profile
	 * 
	 * @param profile
	 *            CSRProfile that was deleted
	 * @return CSRList content
	 * @throws ConfigFailException
	 *             in case of any problem while it accessing configuration file
	 * @throws ProfileNotFoundException
	 *             in case of it didn't find profile in the list
	 * @throws CSRProfileVerifyException
	 *             in case of profile wasn't verified
	 */
	public CSRList dropProfile(CSRProfile profile) throws ConfigFailException,
			ProfileNotFoundException, CSRProfileVerifyException {
		// As in updateProfile, the profile must pass verify before it can be deleted.
		profile.verify();
		if (csrList.indexOf(profile) < 0)
			throw new ProfileNotFoundException(profile.getSN());
		try {
			deleteElement(profile);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Delete profile from config file ", e.toString());
		}
		return csrList;
	}

	/**
	 * Commits pending edits through a numbered update, then reloads so the lists match the file.
	 */
	private void apply() throws XMLConfigFileManipulateException, ConfigFailException {
		String updNo;
		try {
			// The number returned by beginUpdate must be passed to flushUpdate for the same
			// update.
			updNo = beginUpdate();
			flushUpdate(updNo);
		} catch (XMLConfigFileNotFoundException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		} catch (XMLConfigFileBackupException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		} catch (XMLConfigEngineException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		} catch (XMLConfigFilePreException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		}
		// Reload runs only after a successful flush; a failed flush leaves the in-memory lists as
		// they were.
		reload();
	}

	/**
	 * Rereads the file, then rebuilds every list in the same order as the constructor; any failure
	 * becomes one ConfigFailException.
	 */
	public void reload() throws ConfigFailException {
		try {
			super.refresh();
			loadProfileList();
			loadCAList();
			loadCertStoreList();
			loadTrustedPolicies();
			return;
		} catch (Exception e) {
			throw new ConfigFailException("Reload content ", e.toString());
		}
	}

	/**
	 * it load CSR profile list from configuration
	 * 
	 * @throws CSRProfileVerifyException
	 *             in case of there is problem of profile verify (tag verification)
	 * @throws ProfileAlreadyExistException
	 *             in case of profile is already exist in list
	 * @throws ConfigFailException
	 *             in case of the parent element is missing or duplicated
	 * @throws XMLRecordDataException
	 *             in case of profile record couldn't be read
	 */
	private void loadProfileList() throws CSRProfileVerifyException,
			ProfileAlreadyExistException, ConfigFailException, XMLRecordDataException {
		CSRProfile 	p;
		CSRList		pList;
		NodeList 		parent, nodeList;

		// Exactly one parent element is allowed; none triggers one attempt to create it, and more
		// than one is an error.
		parent = getNodeList(csrParentName);
		if (parent.getLength() == 0) {
			addEmptyElement(rootConfig, csrParentName);
			parent = getNodeList(csrParentName);
			if (parent.getLength() == 0)
				throw new ConfigFailException("Load CSR list ", " It is no element " + csrParentName);
		}
		if (parent.getLength() > 1)
			throw new ConfigFailException("Load CSR list ", " Too many element of " + csrParentName);
		// A fresh list is built and only assigned at the end, so a failed load keeps the previous
		// list.
		pList = new CSRList();
		nodeList = parent.item(0).getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			// Node type 1 is a DOM element; text and comment children are skipped.
			if (XMLUtils.nodeTypeIs((short)1,nodeList.item(i).getNodeType())) {
				p = 	new CSRProfile(nodeList.item(i));
				// pList.addProfile may raise ProfileAlreadyExistException, for example on
				// duplicate entries in the file.
				pList.addProfile(p);
			}
		}
		this.csrList = pList;
	}
	
	/***********************************************************************************/
	public CertStoreList getCertStoreList() {
		return csl;
	}	
	
	/**
	 * Follows the same single-parent rule and swap-at-end pattern as loadProfileList.
	 */
	private void loadCertStoreList() throws ProfileAlreadyExistException, ConfigFailException, XMLRecordDataException {
		CertStoreProfile 	p;
		CertStoreList		aList;
		NodeList 		parent, nodeList;

		parent = getNodeList(cslParentName);
		if (parent.getLength() == 0) {
			addEmptyElement(rootConfig, cslParentName);
			parent = getNodeList(cslParentName);
			if (parent.getLength() == 0)
				throw new ConfigFailException("Load Cert Store List ", " It is no element " + cslParentName);
		}
		if (parent.getLength() > 1)
			throw new ConfigFailException("Load Cert Store List ", " Too many element of " + cslParentName);
		aList = new CertStoreList();
		nodeList = parent.item(0).getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (XMLUtils.nodeTypeIs((short)1,nodeList.item(i).getNodeType())) {
				p = 	new CertStoreProfile(nodeList.item(i));
				// Entries go through setCertStoreProfile rather than an add method.
				aList.setCertStoreProfile(p);
			}
		}
		this.csl = aList;
	}
	
	public CertStoreList addProfile(CertStoreProfile csp) throws ConfigFailException, 
			ProfileAlreadyExistException {
		// Duplicates are detected by the cert store list's own indexOf, and the error names the
		// provider number.
		if (csl.indexOf(csp) > -1) {
			throw new ProfileAlreadyExistException(" Cert Store Provider No:"+ csp.getCertStoreProviderNumber());
		}
		try {
			addElement(csp);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Add new cert store profile  to xml ", e.toString());
		}
		return csl;
	}	
	
	public CertStoreList addProfiles(CertStoreProfile[] csps) throws ConfigFailException, 
			ProfileAlreadyExistException, XMLConfigFileManipulateException {
		// As with CSR batches, an empty array means nothing is written.
		if (csps.length > 0) {
			for (int i = 0; i < csps.length; i++)
				if (csl.indexOf(csps[i]) > -1)
					throw new ProfileAlreadyExistException(" Cert Store Provider No " + csps[i].getCertStoreProviderNumber());
			for (int i = 0; i < csps.length; i++) {
				try {
					addElement(csps[i]);
				} catch (Exception e) {
					throw new ConfigFailException("Add new profile to xml ", e.toString());
				}
			}
			try {
				apply();
			} catch (Exception e) {
				throw new XMLConfigFileManipulateException(e.toString());
			}
		}
		return csl;
	}	
	
	public CertStoreList updateProfile(CertStoreProfile csp) throws ConfigFailException, 
			ProfileNotFoundException {
		if (csl.indexOf(csp) < 0)
			throw new ProfileNotFoundException(" cert store provider No:"+csp.getCertStoreProviderNumber());
		try {
			updElement(csp);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Update Cert Store Profile to config file ", e.toString());
		}
		return csl;
	}	
	
	public CertStoreList dropProfile(CertStoreProfile csp) throws ConfigFailException, 
			ProfileNotFoundException {
		if (csl.indexOf(csp) < 0)
			throw new ProfileNotFoundException(" cert store provider No:"+csp.getCertStoreProviderNumber());
		try {
			deleteElement(csp);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Delete cert store profile from register ", e.toString());
		}
		return csl;
	}	
	
	/***********************************************************************************/
	/**
	 * this method are get list of authority that are registered.
	 * 
	 * @return CAList the list of registered certificate authorities
	 */
	public CAList getCAList() {
		return caList;
	}	
	
	private void loadCAList() throws ProfileAlreadyExistException, ConfigFailException, XMLRecordDataException  {
		Authority 	p;
		CAList		aList;
		NodeList 		parent, nodeList;

		parent = getNodeList(caParentName);
		if (parent.getLength() == 0) {
			addEmptyElement(rootConfig, caParentName);
			parent = getNodeList(caParentName);
			if (parent.getLength() == 0)
				throw new ConfigFailException("Load certificate authority  list ", " It is no element " + caParentName);
		}
		if (parent.getLength() > 1)
			throw new ConfigFailException("Load certificate authority list ", " Too many element of " + caParentName);
		aList = new CAList();
		nodeList = parent.item(0).getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (XMLUtils.nodeTypeIs((short)1,nodeList.item(i).getNodeType())) {
				// Authorities are built from each node with the flag true and stored by
				// updateAuthority.
				p = 	new Authority(nodeList.item(i),true);
				aList.updateAuthority(p);
			}
		}
		this.caList = aList;
	}	
	
	public CAList addProfiles(Authority[] authorities) throws ConfigFailException, 
			ProfileAlreadyExistException, XMLConfigFileManipulateException {
		// Empty arrays are ignored, and the current list is returned.
		if (authorities.length > 0) {
			for (int i = 0; i < authorities.length; i++)
				if (caList.indexOf(authorities[i]) > -1)
					throw new ProfileAlreadyExistException(authorities[i].getName());
			for (int i = 0; i < authorities.length; i++) {
				try {
					addElement(authorities[i]);
				} catch (Exception e) {
					throw new ConfigFailException("Add new profile to xml ", e.toString());
				}
			}
			try {
				apply();
			} catch (Exception e) {
				throw new XMLConfigFileManipulateException(e.toString());
			}
		}
		return caList;
	}	
	
	public CAList addProfile(Authority authority) throws ConfigFailException, ProfileAlreadyExistException {
		if (caList.indexOf(authority) > -1) {
			throw new ProfileAlreadyExistException(authority.getName());
		}
		try {
			addElement(authority);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Add new authority to xml ", e.toString());
		}
		return caList;
	}	

	public CAList updateProfile(Authority authority) throws ConfigFailException,  ProfileNotFoundException {
		if (caList.indexOf(authority) < 0)
			throw new ProfileNotFoundException(authority.getName());
		try {
			updElement(authority);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Update Profile to config file ", e.toString());
		}
		return caList;
	}
	
	public CAList dropProfile(Authority authority) throws ConfigFailException, ProfileNotFoundException {
		if (caList.indexOf(authority) < 0)
			throw new ProfileNotFoundException(authority.getName());
		try {
			deleteElement(authority);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Delete authority from register ", e.toString());
		}
		return caList;
	}	
	
	/***********************************************************************************/
	/**
	 * this method reset the trusted policies and load them from the trusted
	 * element of configuration file.
	 * 
	 * @throws XMLRecordDataException in case of the trusted record couldn't be read
	 */
	private void loadTrustedPolicies() throws XMLRecordDataException, ConfigFailException   {
		NodeList		parent;
		
		// Reads the trusted element by name, not the trusted parent; only the first match is used,
		// and reset clears old policies first.
		parent = getNodeList(trusted);
		// As with the other lists, a missing element is added, so the policies can be updated.
		if (parent.getLength() == 0) {
			addEmptyElement(rootConfig, trustedParentName);
			addEmptyElement(trustedParentName, trusted);
			parent = getNodeList(trusted);
		}
		trustedPolicies.reset();
		trustedPolicies.setXMLRecord(parent.item(0)); 
	}
	
	public TrustedPolicies applyTrustedPolicies(TrustedPolicies policies) throws ConfigFailException {
		try {
			// The given policies are written, but the returned object is the field after reload,
			// not the argument.
			updElement(policies);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Update trusted policies to config file ", e.toString());
		}
		return trustedPolicies;
	}

	public TrustedPolicies getTrustedPolicies()  {
		return trustedPolicies;
	}	
	
}
