/*
 * Holds the system-level settings of an installation: the base folder, plus title, version, log
 * and signature values read from the system XML element, and the locale choices. The constructor
 * sets the JVM default locale and takes its base from getSysBase. setXMLRecord then fills fields
 * from the element's children, and open makes sure the base and its "rooms" subfolder exist, doing
 * this work at most once per instance. Static helpers resolve the base folder, write to a lazily
 * built file logger and share one room service reference across the process.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.io.File;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.Calendar;
import java.util.Locale;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.service.RoomServiceDeamond;
import th.co.solvero.security.utils.SysEnv;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

public class SaveHouse extends SysEnv implements XMLRecord {
	
	private String ROOM_BASE_FOLDER = "rooms";
	private Node node;
	private String sysBase = "";
	private String sysVersion = "";
	private String sysTitle = "";
	private String sysSignature = "";
	private String sysLog = "";

	private boolean opened = false;
	private Locale thaiLocale = new Locale("th","TH");
	private Locale standardLocale = new Locale("en","US");
	/**
	 * Starts as en_US. setLocal changes what getLocale and getCalendar return, but not the JVM
	 * default set in the constructor.
	 */
	private Locale  defaultLocale = (standardLocale);

	public static String AGENT_VERSION_1 = "Crypto Agent Version 1.0";
	public static String SERVER_VERSION_1 = "Crypto Server Version 1.0";
	
	public static RoomServiceDeamond roomService = null;

	
	protected SaveHouse () {
		
		// This sets the default locale for the whole JVM, not only for this object.
		Locale.setDefault(defaultLocale);
		
		// Here is a default base
		sysBase = getSysBase();
	}
	
	public String getRoomBase(){
		return sysBase + FS + ROOM_BASE_FOLDER;
	}

	/**
	 * Resolution order is CRYPTOGA_HOME, then CRYPTOGA_HOME_ENV, then a fixed per-OS folder; on
	 * Windows with neither set, the result is "c:" + FS + "CryptOGA".
	 */
	public static String getSysBase(){
		if(CRYPTOGA_HOME != null ) return CRYPTOGA_HOME;
		else if( CRYPTOGA_HOME_ENV != null ) return CRYPTOGA_HOME_ENV;
		else if ( isOS(OS_WINDOWS) ) { return "c:"+FS+"CryptOGA"; }
		else { return FS+"usr"+FS+"CryptOGA"; }
	}
	
	public static boolean isWin32(){
		return isOS(OS_WINDOWS);
	}
	
	private static Logger logger;
	public static void TraceInfo(String message){
		// The logger is built on first use and appends to bin/SaveHouse.log under the system base.
		// If the file cannot be opened, logger stays null, this message is dropped, and the next
		// call tries again.
		if( logger == null ){
			String pattern = "%d\t%p\t%m\t%n";
			PatternLayout layout = new PatternLayout(pattern);
			try {
				logger = Logger.getLogger("SaveHouse");
				logger.addAppender(new FileAppender(layout,getSysBase()+FS+"bin"+FS+"SaveHouse.log",true));
			} catch (IOException e) {
				logger = null;
			}
		}
		if( logger != null ) logger.info(message);
	}
	
	public String getVersion(){
		return sysVersion;
	}
	
	public String getTitle(){
		return sysTitle;
	}
	
	public Locale getLocale(){
		return defaultLocale;
	}
	
	public Calendar getCalendar(){
		return Calendar.getInstance(defaultLocale);
	}
	
	public Calendar getStandardCalendar(){
		return Calendar.getInstance(standardLocale);
	}
	
	public String getPathSeparator(){
		return FS;
	}
	
	public String getXMLRecord(){
		return null;
	}
	
	public Node getXMLNode(Document doc){
		return null;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isXMLNode(Node node) throws XMLRecordDataException{

		return true;
	}
	
	public String getParentElementName(){
		return CryptOGAFormat.ROOT;
	}
	
	public String getElementName(){
		return CryptOGAFormat.SYSTEM;
	}
	
	/**
	 * Only a path that exists is accepted; otherwise the previous base is kept and
	 * KeeperFatalException is thrown.
	 */
	public void setBase(String base) throws KeeperFatalException{
		File fbase = new File(base);
		if( fbase.exists() ) 
		{
			this.sysBase = base;
			return;
		}
		throw new KeeperFatalException("SaveHouse", "Base is not existing");
	}
	
	public void setXMLRecord(Node node) throws XMLRecordDataException{

		this.node = node;
		
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			try{
				if (XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,nodeList.item(i).getNodeType()))
				{
					String nodeName = XMLUtils.nodeName(nodeList.item(i));
					String nodeValue = XMLUtils.nodeValue(nodeList.item(i));
					
					if (nodeName.equalsIgnoreCase(CryptOGAFormat.SYSTEM_TITLE)) {
						sysTitle = nodeValue;
					} else if (nodeName.equalsIgnoreCase(CryptOGAFormat.SYSTEM_BASE)) {
						// The XML base applies only while sysBase is null or empty, so a base
						// already set by the constructor or setBase takes precedence.
						if(this.sysBase == null || this.sysBase.length() == 0 )sysBase = nodeValue;
					} else if (nodeName.equalsIgnoreCase(CryptOGAFormat.SYSTEM_VERSION)) {
						sysVersion = nodeValue;
					} else if (nodeName.equalsIgnoreCase(CryptOGAFormat.SYSTEM_LOG_FILE)) {
						sysLog = nodeValue;
					} else if (nodeName.equalsIgnoreCase(CryptOGAFormat.SYSTEM_SIGNATURE)) {
						sysSignature = nodeValue;
					}
				}
			} catch ( NullPointerException e ) {
				// A NullPointerException while reading a child becomes XMLRecordDataException,
				// with the child's index and node type in the message.
				throw new XMLRecordDataException("House"," Null value was occure with element #"
						+i+nodeList.item(i).getNodeType());
			}
		}
	}
	
	

	public void setTitle(String title) {
		this.sysTitle = title;
	}
	
	public void setLocal(Locale locale){
		this.defaultLocale = locale;
	}

	public void setVersion(String ver) {
		this.sysVersion = ver;
	}

	public void open() throws HouseOpenException {
		if ( ! opened )
		{
			// The flag is set before the folder checks, so after a failed mkdir later calls return
			// at once without retrying.
			opened = true;
			File houseBaseFile = new File(this.sysBase);
			if ( ! houseBaseFile.exists() ) {
				// A base folder that does not exist is replaced by the inherited working folder,
				// and the rooms folder is then placed under that.
				this.sysBase = getWorkingRoom();
			}
			File roomBaseFile = new File(sysBase + FS + ROOM_BASE_FOLDER );
			if ( ! roomBaseFile.exists() )
			{
				// mkdir creates only the last level, so the base folder must already exist.
				if( ! roomBaseFile.mkdir()) throw new HouseOpenException("Can not build room base folder.");
			}
		}
	}
		
	/**
	 * Produces one CRLF-prefixed line per installed security provider, in the order Security
	 * reports them; the result is empty when there are none.
	 */
	public String getSecureProviders(){
		String names="";
		Provider[] providers = Security.getProviders();
		for ( int i=0; i<providers.length; i++ )
		{
			names = names + "\r\n Name :"+providers[i].getName()+" Info :"+providers[i].getInfo();
		}
		return names;
	}

	/**
	 * The field is static, so every SaveHouse instance shares the service set here.
	 */
	public static void setRoomService(RoomServiceDeamond service) {
		roomService = service;
	}
}
