/*
 * Wraps one certificate store operator with its parameters and an enabled flag, and converts that
 * bundle to and from an XML element. The static factories map operator number 2 to a DBCertStore
 * and 1 to AJCE_CertStore, and XML parsing goes through the same mapping. Two profiles count as
 * the same when their operator numbers match. The store is started lazily with the held params by
 * getCertStore or start, and stop acts only on a started store.
 */
package th.co.solvero.security.pki.HouseKeeping;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Operation.CertStoreConstructionFailException;
import th.co.solvero.security.pki.Operation.CertStoreOperation;
import th.co.solvero.security.pki.Operation.CertStoreStartFailException;
import th.co.solvero.security.pki.Operation.CertStoreStopFailException;
import th.co.solvero.security.pki.Operator.Assembla.AJCE_CertStore;
import th.co.solvero.security.pki.Operator.DBCertStore;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

public class CertStoreProfile implements XMLRecord  {
	/**
	 * State codes kept in state; isEnabled treats only 0 as enabled, so any other value, whether
	 * from XML or from getInstance, reads as disabled.
	 */
	public static int STATE_ENABLE = 0;
	public static int STATE_DISABLE = 1;
	/**
	 * True only for profiles built from an XML node, and set only after parsing succeeds; the
	 * other constructors leave it false.
	 */
	private boolean registered = false;
	private CertStoreOperation certStore;
	private int state = STATE_DISABLE;
	private CertStoreParams params;
	public CertStoreProfile(Node node ) throws XMLRecordDataException {
		this.setXMLRecord(node);
		this.registered = true;
	}
	public CertStoreProfile(CertStoreOperation cs){
		this.certStore = cs;
		// Params start as whatever the store reports, and start uses them unless setParams or
		// setUpdate replaces them first.
		this.params = cs.getParameters();
	}
	public CertStoreProfile(CertStoreOperation cs,boolean enabled){
		this(cs);
		setEnabled(enabled);
	}
	public int getCertStoreProviderNumber(){
		return this.certStore.getOperatorNumber();
	}

	
	/**
	 * Compares operator numbers only, so two profiles for the same operator with different params
	 * match.
	 */
	public boolean is(CertStoreOperation cs){
		if(this.certStore.getOperatorNumber() == cs.getOperatorNumber() ){
			return true;
		}
		return false;
	}
	public boolean is(CertStoreProfile csp){
		if(this.certStore.getOperatorNumber() == csp.getCertStoreProviderNumber() ){return true;}
		return false;
	}
	public void setEnabled(boolean enabled)
	{
		// Maps true to STATE_ENABLE (0) and false to STATE_DISABLE (1).
		this.state = enabled ? 0 : 1;
	}
	public boolean isEnabled( ) {if(state == 0) return true;else return false;}
	public boolean isRegistered(){ return this.registered; }
	/**
	 * Copies the store, state and params from another profile but leaves this profile's registered
	 * flag unchanged.
	 */
	public void setUpdate(CertStoreProfile csp )
  {
		this.certStore = csp.certStore;
		this.state = csp.state;
		this.params = csp.params;
	}
	public void setParams(CertStoreParams params){
		this.params = params;
	}
	public CertStoreParams getParams(){return this.params; }
	/**
	 * Starts the store with the current params on first use, so a returned store has already been
	 * started.
	 */
	public CertStoreOperation getCertStore() throws CertStoreStartFailException {
		if(!this.certStore.isStart()) this.certStore.start(params);
		return this.certStore;
	}
	
	public String getName(){
		// Uses the operator number as an index into CERTSTORE_NAMES and falls back to Undefined
		// when the number is past the end of the array.
		if(CertStoreOperation.CERTSTORE_NAMES.length > this.certStore.getOperatorNumber() ){
			return CertStoreOperation.CERTSTORE_NAMES[this.certStore.getOperatorNumber()];
		}
		return "Undefined";
	}
	/**
	 * Builds only the bare operator; getInstance applies the same number mapping but wraps the
	 * result in a profile.
	 */
	public static CertStoreOperation getCSOInstance(int certStoreOperatorNumber) throws CertStoreConstructionFailException{
		if(certStoreOperatorNumber == 2){
			return  new  DBCertStore();
		}
		else if(certStoreOperatorNumber == 1){
			return AJCE_CertStore.getInstance();
		}
		throw new CertStoreConstructionFailException("Unknow","The specify cert store operator number is not in list.");
	}
	
	public static CertStoreProfile getInstance(int certStoreOperatorNumber) throws CertStoreConstructionFailException{
		
		if(certStoreOperatorNumber == 2){
			return  new  CertStoreProfile(new DBCertStore());
		}
		else if(certStoreOperatorNumber == 1){
			return new CertStoreProfile(AJCE_CertStore.getInstance());
		}
		throw new CertStoreConstructionFailException("Unknow","The specify cert store operator number is not in list.");
	}
	/**
	 * The enable value is stored as given, so 0 gives an enabled profile and 1 a disabled one; the
	 * given params replace the params the store reported.
	 */
	public static CertStoreProfile getInstance(int certStoreOperatorNumber,int enable,CertStoreParams params) throws CertStoreConstructionFailException{
		CertStoreProfile csp = CertStoreProfile.getInstance(certStoreOperatorNumber);
				csp.state = enable;
		csp.params = params;
		return csp ;
	}
	
	public Node getXMLNode(Document doc) throws XMLNodeConversionException
	{
		Element parent = doc.createElement( this.getElementName());
		// Both values are written as decimal strings; for example, an enabled DB store writes
		// operator number 2 and enabled 0.
		parent.appendChild(XMLUtils.createElementNode(doc,CryptOGAFormat.CERT_STORE_OPERATOR_NUMBER,this.getCertStoreProviderNumber()+""));
		parent.appendChild(XMLUtils.createElementNode(doc,CryptOGAFormat.CERT_STORE_ENABLED, this.state + ""));
		// The params element is left out when params is null or empty.
		if(this.params != null && this.params.size() > 0)
			parent.appendChild(this.params.getXMLNode(doc));
		return parent;
	}

	
	public String getParentElementName() {
		return CryptOGAFormat.CERT_MGNT_STORES;
	}

	
	public String getElementName() {
		return CryptOGAFormat.CERT_STORE_PROFILE;
	}
	public void setXMLRecord(Node node) throws XMLRecordDataException
	{	NodeList nodeList = node.getChildNodes();
		// A node with no children at all is rejected before any parsing starts.
		if(nodeList.getLength() <= 0 )throw new XMLRecordDataException("CertStoreProfile" , " Empty node was supplied "+node.toString());
		try{
			 CertStoreOperation cso = null;
			 CertStoreParams pms = new CertStoreParams();
			 // If the node has no enabled element, the profile stays disabled.
			 int enabled = CertStoreProfile.STATE_DISABLE;
			for( int i =0 ; i< nodeList.getLength(); i++){
				// Only element children are read, and names are matched case-insensitively.
				if(XMLUtils.nodeTypeIs(Node.ELEMENT_NODE,nodeList.item(i).getNodeType())){
					String nv = Utils.nodeValue(nodeList.item(i));
					String nn = Utils.nodeName(nodeList.item(i));
					if(nn.equalsIgnoreCase(CryptOGAFormat.CERT_STORE_OPERATOR_NUMBER)){
						cso = getCSOInstance(Integer.parseInt(nv));
					}else if(nn.equalsIgnoreCase(CryptOGAFormat.CERT_STORE_PARAMETERS)){
						pms.setXMLRecord(nodeList.item(i));
					}else if(nn.equalsIgnoreCase(CryptOGAFormat.CERT_STORE_ENABLED)){
					 		enabled = Integer.parseInt(nv);
					}
				}
			}
			// Fields are assigned only after the whole loop, so the order of the child elements
			// within the node does not matter.
			this.certStore = cso;
			// The store's own parameter object becomes the base, and the parsed values are then
			// handed to it through setProps.
			this.params = this.certStore.getParameters();
			this.params.setProps(pms);
			this.state = enabled;
		}catch(Exception e){
			e.printStackTrace();
			throw new XMLRecordDataException("Authority",e.toString());
		}
		
	}
	/**
	 * Parses the node into a temporary profile, which creates a store instance, and then compares
	 * operator numbers only.
	 */
	public boolean isXMLNode(Node node) throws XMLRecordDataException
	{	CertStoreProfile csp = new CertStoreProfile(node);
		return is(csp);
	}
	/**
	 * Both start and stop check isStart first, so repeated calls do nothing further.
	 */
	public void start() throws CertStoreStartFailException 
	{	if(!this.certStore.isStart()) this.certStore.start(params);
		
	}
	public void stop( ) throws CertStoreStopFailException
	{	if(this.certStore.isStart()) this.certStore.stop();
		
	}
}
