/*
 * Wraps the main XML configuration file under the CryptOGA home. On construction it loads the
 * system element into a SaveHouse and the agent profiles into an AgentList. The add, update and
 * drop methods each verify a profile and check it against the current list. They then change the
 * XML through the inherited element methods and call apply, which commits the change, rereads the
 * file and rebuilds both the house and the list. Each change returns the rebuilt AgentList, so a
 * list reference taken before a change no longer reflects the file.
 */
package th.co.solvero.security.pki.HouseKeeping;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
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

public class SysConfig extends XMLConfigFile implements Explorable {

	/**
	 * Created when the field initialises, before the constructor body runs. Each loadHouse refills
	 * this same instance instead of replacing it.
	 */
	private SaveHouse house = new SaveHouse();
	private AgentList agentList;
	
	protected SysConfig(String cryptOGAHome) throws ConfigFailException
	,XMLConfigFileNotFoundException
	,XMLConfigFileLoadException
	,XMLRecordDataException
	,XMLConfigEngineException{
		
		// The config path is the given home, FS, then CONFIG_FILE_NAME.
		super(cryptOGAHome+SysEnv.FS+CryptOGAFormat.CONFIG_FILE_NAME);
		loadHouse();
		try{
			loadAgentList();
		} catch (Exception e){
			throw new ConfigFailException("Load Agent List "
					,e.toString());
		}
	}
	
	public String explore(){
		String rtn = "";
		NodeList nl = super.getNodeList(CryptOGAFormat.ROOT);
		for( int c = 0; c < nl.getLength(); c++ )
		{
			// Concatenates the explorer output of every ROOT element, starting each at depth 0
			// with an empty prefix.
			rtn = rtn + XMLUtils.nodeExplorer(nl.item(c),"",0);
		}
		return rtn;
	}
	
	protected AgentList getAgentList(){
		return agentList;
	}
	
	protected SaveHouse getHouse(){
		return house;
	}
	
//	------------------- For Agent List maintenance ----------------
	protected AgentList addAgent(AgentProfile[] agentProfile) throws ConfigFailException
	, AgentProfileAlreadyExistException
	, AgentProfileVerifyException
	, XMLConfigFileManipulateException{
		// Nothing happens with an empty array. Every profile is verified and checked for a
		// duplicate before any is added.
		if(agentProfile.length > 0)
		{
			for ( int i=0; i<agentProfile.length; i++)
			{
				agentProfile[i].verify(AgentProfile.MIDLE_LEVEL_VERIFY);
				// The duplicate check compares each profile only with the loaded list, not with
				// other entries of the same array.
				if (agentList.indexOf(agentProfile[i]) > -1 ) throw new AgentProfileAlreadyExistException(agentProfile[i].getId());
			}
			// All elements are added before a single apply, so the file receives one commit. An
			// addElement failure stops the loop before apply runs.
			for ( int i=0; i<agentProfile.length; i++)
			{
				try{
					super.addElement(agentProfile[i]);
				} catch (Exception e) {
					throw new ConfigFailException("Add new profile to xml "
							,e.toString());
				}
			}
			try {
				apply();
			} catch (Exception e) {
				throw new XMLConfigFileManipulateException(e.toString());
			}
		}
		// After a change this is the list rebuilt by apply; for an empty array it is the list
		// unchanged.
		return agentList;
	}
	
	protected AgentList addAgent(AgentProfile agentProfile) throws ConfigFailException
	, XMLConfigFileManipulateException, AgentProfileAlreadyExistException
	, AgentProfileVerifyException{
		// Verify and duplicate exceptions pass straight through. Any failure in addElement or
		// apply, including XMLConfigFileManipulateException from apply, is rewrapped as
		// ConfigFailException.
		agentProfile.verify(AgentProfile.MIDLE_LEVEL_VERIFY);
		if (agentList.indexOf(agentProfile) > -1 ) throw new AgentProfileAlreadyExistException(agentProfile.getId());
		else try{
			super.addElement(agentProfile);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Add new profile to xml "
					,e.toString());
		}
		return agentList;
	}
	
	protected AgentList updateAgent(AgentProfile agentProfile) throws ConfigFailException
	, AgentProfileNotFoundException
	, AgentProfileVerifyException{
		agentProfile.verify(AgentProfile.MIDLE_LEVEL_VERIFY);
		// An update requires the profile to be found by indexOf; a missing profile throws before
		// the XML is touched.
		if (agentList.indexOf(agentProfile) < 0) throw new AgentProfileNotFoundException(agentProfile.getId());
		else try{
			super.updElement(agentProfile);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Update agentProfile to config file "
					,e.toString());
		}
		return agentList;
	}
	
	protected AgentList dropAgent(AgentProfile agentProfile) throws ConfigFailException
	, AgentProfileNotFoundException
	, AgentProfileVerifyException{
		agentProfile.verify(AgentProfile.MIDLE_LEVEL_VERIFY);
		// A drop requires the same presence check as an update, and fails in the same way when the
		// profile is absent.
		if (agentList.indexOf(agentProfile) < 0) throw new AgentProfileNotFoundException(agentProfile.getId());
		else try{
			super.deleteElement(agentProfile);
			apply();
		} catch (Exception e) {
			throw new ConfigFailException("Delete profile from config file "
					,e.toString());
		}
		return agentList;
	}
	
	private void apply() throws XMLConfigFileManipulateException, ConfigFailException
	{ 
		try {
			// beginUpdate returns an update number that must be passed to flushUpdate to commit.
			// Each of the four XML errors becomes XMLConfigFileManipulateException.
			String updNo = super.beginUpdate();
			super.flushUpdate(updNo);
		} catch (XMLConfigFileNotFoundException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		} catch (XMLConfigFileBackupException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		} catch (XMLConfigEngineException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		} catch (XMLConfigFilePreException e) {
			throw new XMLConfigFileManipulateException(e.toString());
		}
		try {
			// After the commit the file is reread, and the house and agent list are rebuilt from
			// it. Any failure here is reported as ConfigFailException.
			super.refresh();
			loadHouse();
			loadAgentList();
		} catch (Exception e) {
			throw new ConfigFailException("Reload content "
					,e.toString());
		}
	}

	/**
	 * Unlike apply, this rebuilds only the agent list, so the house keeps its earlier values.
	 */
	public void reload() throws XMLConfigFileLoadException
	,XMLConfigFileNotFoundException{
		try {
			super.refresh();
			loadAgentList();
		} catch (Exception e) {
			throw new XMLConfigFileLoadException("Reload content "
					,e.toString());
		}
	}
	
	private void loadAgentList() throws AgentProfileVerifyException
	, AgentProfileAlreadyExistException
	,ConfigFailException
	, XMLRecordDataException{
		NodeList parent = super.getNodeList(CryptOGAFormat.PROFILE_PARENT);
		// Exactly one PROFILE_PARENT element is required; zero or more than one throws
		// ConfigFailException.
		if ( parent.getLength() == 0 ) throw new ConfigFailException("Load agent list "
				,new StringBuilder(" It is no element ")
					.append(CryptOGAFormat.PROFILE_PARENT).toString());
		else if ( parent.getLength() > 1 ) throw new ConfigFailException("Load agent list "
				,new StringBuilder(" Too many element of ")
					.append(CryptOGAFormat.PROFILE_PARENT).toString());
		else
		{
			// The list is built in a local variable and assigned only at the end, so a failure
			// while loading any profile leaves the previous list in place.
			AgentList agentList = new AgentList();
			NodeList nodeList = parent.item(0).getChildNodes();
			for ( int i=0; i<nodeList.getLength(); i++)
			{
				// Only element children become profiles; text and comment nodes between them are
				// skipped.
				if(XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,nodeList.item(i).getNodeType()))
				{
					agentList.addAgent(new AgentProfile(nodeList.item(i)));
				}
			}
			this.agentList = agentList;
		}
	}
	
	private void loadHouse() throws XMLRecordDataException{
		NodeList nodeList = super.getNodeList(house.getElementName());
		// Only the first element with the system element name is read; any others are ignored.
		house.setXMLRecord(nodeList.item(0));
	}
}
