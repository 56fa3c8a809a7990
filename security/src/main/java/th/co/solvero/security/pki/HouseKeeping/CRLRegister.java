/*
 * Keeps a register of CRL profiles in an XML configuration file under a base directory and mirrors
 * it in an in-memory CRLList. Loading reads the one entry element, builds a CRLProfile from each
 * child element, and loads its CRL data from a file next to the register. setProfile and
 * dropProfile edit the XML element, and apply then commits the update. After a successful write,
 * reload reads the file again, so crlList is rebuilt from disk and is never edited directly.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.io.File;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.x.CRL.CRLProfile;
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
 * Class of CRL Profile Register
 */
public class CRLRegister extends XMLConfigFile implements Explorable {
	// Constant variable about XML
	protected String TAG_ROOT = CryptOGAFormat.CRL_REG_ROOT;
	protected String TAG_CRL_ENTRY = CryptOGAFormat.CRL_REG_ENTRY;
	
	/**
	 * Each load replaces the whole list, so a caller holding an older list keeps the old contents.
	 */
	private CRLList crlList = new CRLList();
	private String base = null;
	
	public CRLRegister(String base) throws ConfigFailException, XMLConfigFileNotFoundException, XMLConfigFileLoadException, XMLRecordDataException, XMLConfigEngineException{
		// The register path is the base, then the file separator, then CRL_REG_FILE_NAME, which is
		// the same path initConfigFile creates.
		super(base + SysEnv.FS + CryptOGAFormat.CRL_REG_FILE_NAME);
		this.base = base;
		try {
			loadProfileList();
		} catch (ProfileAlreadyExistException e) {
			throw new ConfigFailException("Load all profiles ", e.getMessage());
		}
	}
	
	public static void initConfigFile(String base) throws ConfigFailException{
		File configFile = new File(base+SysEnv.FS+CryptOGAFormat.CRL_REG_FILE_NAME);
		// An existing file is left as it is, and only a missing one gets the skeleton of a root
		// element wrapping an empty CRL_PRF_PARENT element.
		if(!configFile.exists()){
			String configText = "";
			try {
			
				String crlTag = "\r\n\t\t"+XMLUtils.elementTag(CryptOGAFormat.CRL_PRF_PARENT, "");
			// Setup construct crl register file 
				configText += "\r\n\t"+XMLUtils.elementTag(CryptOGAFormat.CRL_REG_ROOT, crlTag); 
			
				XMLUtils.initXMLFile(configFile, configText);
			} catch(Exception e){
				throw new ConfigFailException("Error while CRL Register file initialization ", e.toString());
			}			
		}
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.xml.Explorable#explore()
	 */
	public String explore() {
		String rtn = "";
		NodeList nl = super.getNodeList(CryptOGAFormat.CRL_PRF_PARENT);
		for(int index=0; index < nl.getLength(); index++){
			rtn += XMLUtils.nodeExplorer(nl.item(index), "", 0);
		}
		return rtn;
	}
	
	
	public CRLList getProfileList(){
		return crlList;
	}
	
	private void apply() throws XMLConfigFileManipulateException, ConfigFailException{
		try {
			String updNo = beginUpdate();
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
		// Reads the committed file again so that crlList matches what was written.
		reload();
	}
	
	/**
	 * Reload the register file and its profile list
	 * @return the reloaded CRL list
	 * @throws ConfigFailException
	 */
	public CRLList reload() throws ConfigFailException{
		try {
			super.refresh();
			loadProfileList();
		} catch (Exception e) {
			throw new ConfigFailException("Reload content ", e.toString());
		}
		return crlList;
	}
	
	/**
	 * @throws ProfileAlreadyExistException 
	 * @throws ConfigFailException 
	 * @throws XMLRecordDataException 
	 */
	private void loadProfileList() throws ProfileAlreadyExistException, ConfigFailException, XMLRecordDataException {
		NodeList parent = getNodeList(TAG_CRL_ENTRY);
		// A register without the entry element gets an empty one added under the root, and loading
		// fails if it still cannot be found.
		if(parent.getLength() == 0){
			addEmptyElement(TAG_ROOT, TAG_CRL_ENTRY);
			parent = getNodeList(TAG_CRL_ENTRY);
			if(parent.getLength()==0){
				throw new ConfigFailException("Load CRL list ", " It is no element "+TAG_CRL_ENTRY);
			}
		}
		// More than one entry element fails the load instead of being merged.
		if(parent.getLength() > 1){
			throw new ConfigFailException("Load CRL list ", " Too many element of "+TAG_CRL_ENTRY);
		}
		
		// Profiles go into a fresh list that replaces crlList only after every one has loaded, so
		// a CRL file that fails to load leaves the previous list in place.
		CRLList pList = new CRLList();
		NodeList nodeList = parent.item(0).getChildNodes();
		
		for(int i=0; i<nodeList.getLength(); i++){
			if(XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,  nodeList.item(i).getNodeType())){
				CRLProfile profile = new CRLProfile(nodeList.item(i));
				try {
					profile.load(getCRLFileName(profile.getFileName()));
				} catch (Exception e) {
					throw new ConfigFailException("Load CRL Profile from file fail, ", e.toString());
				}
				// A repeated authority name overwrites the earlier profile, so the last child
				// element with that name wins.
				pList.setProfile(profile);
			}
		}
		crlList = pList;
		
	}
	
	public File getCRLFile(CRLProfile profile){
		return new File(base +SysEnv.FS+ profile.getFileName());
	}
	public String getCRLFileName(String fileName){
		return base +SysEnv.FS+ fileName;
	}
	
	public boolean isUpdate(CRLProfile profile){
		CRLProfile existProfile = crlList.getProfile(profile.getAuthorityName());
		// True when the authority is unknown or when isOlder holds for the stored profile against
		// the given one, and false otherwise.
		if(existProfile == null || existProfile.isOlder(profile)){
			return true;
		} else {
			return false;
		}
	}
	
	public CRLList setProfile(CRLProfile profile) throws ConfigFailException{
		try {
			// The CRL file is written before the XML entry, so an error in the XML step comes
			// after the file is already saved.
			profile.saveFile(getCRLFileName(profile.getFileName()));
			// The in-memory list decides by authority name whether the XML element is updated or
			// added.
			if(crlList.indexOf(profile)> -1){
				updElement(profile);
			} else {
				addElement(profile);
			}
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Update CRL Entry to config file ", e.toString());
		}
		return crlList;
	}
	
	public CRLList dropProfile(CRLProfile profile) throws ConfigFailException, ProfileNotFoundException{
		// An unknown authority is rejected before the register file is touched.
		if(crlList.indexOf(profile) < 0){
			throw new ProfileNotFoundException(profile.getAuthorityName());
		}
		try {
			deleteElement(profile);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Delete CRL Entry from register ", e.toString());
		}
		return crlList;
	}
}
