/*
 * Holds a policy's on/off flag and an ordered list of trusted services keyed by service name, and
 * converts both to and from XML. The list itself stores TrustedService objects while idx holds
 * their names at matching positions. Every add or replacement goes through setService, which keeps
 * the two aligned. Reading XML passes each service element through TrustedService and then
 * setService. Writing emits the enable flag followed by each stored service in list order.
 */
package th.co.solvero.security.pki.Trusted;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import th.co.solvero.security.pki.CryptOGAFormat;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.xml.XMLNodeConversionException;
import th.co.solvero.security.xml.XMLRecord;
import th.co.solvero.security.xml.XMLRecordDataException;
import th.co.solvero.security.xml.XMLUtils;

public class TrustedPolicies extends ArrayList implements XMLRecord{
	// service names, kept at the same positions as the services in this list
	private ArrayList idx;
	/**
	 * 1 means enabled; setEnable(String) can store other integers, which isEnable treats as
	 * disabled.
	 */
	private int enable;
	
	public TrustedPolicies(){
		idx=new ArrayList();
	}
	
	public void reset(){
		// Both lists must be cleared together or idx positions would no longer match the stored
		// services.
		this.clear();
		idx.clear();
	}

	public TrustedPolicies(Node node) throws XMLRecordDataException{
		idx=new ArrayList();
		this.setXMLRecord(node);
	}
	
	protected void setEnable(String enable){
		// Parses as a decimal and truncates, so "1" and "1.0" enable while "0" or "2" do not;
		// non-numeric text throws NumberFormatException.
		this.enable=new BigDecimal(enable).intValue();
	}
	
	public void setEnable(boolean status){
		this.enable=(status)?1:0;
	}
	
	public void setService(TrustedService service){
		// A name already present is replaced at the same index, keeping idx aligned; a new name is
		// appended to both lists.
		int pointer=idx.indexOf(service.getName());
		if(pointer>-1){
			this.remove(pointer);
			this.add(pointer,service);
		} else {
			idx.add(service.getName());
			this.add(service);
		}
	}
	
	public void setService(ServiceName service, String authority, boolean enable){
		TrustedService ts=new TrustedService(service);
		ts.setAuthorityName(authority);
		ts.setEnable(enable);
		this.setService(ts);
	}

	public int getNumberOfService(){
		return idx.size();
	}

	public TrustedService getService(ServiceName service){
		int pnt=idx.indexOf(service.getName());
		if(pnt>-1)return (TrustedService)this.get(pnt);
		// A missing service is stored with defaults (authority "NA", disabled), but the caller
		// gets a separate new instance, so edits to it reach this list only through setService.
		this.setService(new TrustedService(service));
		return new TrustedService(service);
	}
	
	public TrustedService[] getServices(){
		// Each getService call may add a default entry, so afterwards the list holds at least the
		// four services from getAllServiceName, returned in that order.
		ServiceName[] sns=ServiceName.getAllServiceName();
		TrustedService[] tss=new TrustedService[sns.length];
		for(int i=0; i<sns.length; i++)
			tss[i]=this.getService(sns[i]);
		return tss;
	}
	
	public boolean isEnable(){
		if(this.enable==1)return true;
		return false;
	}
	
	public String getElementName(){
		return CryptOGAFormat.TRUSTED;
	}
	
	public String getParentElementName(){
		return CryptOGAFormat.TRUSTED_PARENT;
	}

	public Node getXMLNode(Document doc) throws XMLNodeConversionException {
		Element parent=doc.createElement(this.getElementName());
		parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.TRUSTED_POL_ENABLE, ((isEnable())?1:0)+""));
		for(int i=0; i<this.size(); i++)
			parent.appendChild(((TrustedService)this.get(i)).getXMLNode(doc));
		return parent;
		
	}

	public boolean isXMLNode(Node node) throws XMLRecordDataException {
		// Accepts any node without checking it.
		return true;
	}

	public void setXMLRecord(Node node) throws XMLRecordDataException {
		// A null or childless node leaves the policy unchanged; entries already stored are kept,
		// and same-named services from the XML replace them.
		if(node != null){
			NodeList nodeList=node.getChildNodes();
			if(nodeList.getLength()>0){
				try{
					for(int i=0; i<nodeList.getLength(); i++){
						if(XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType())){
							String nv=Utils.nodeValue(nodeList.item(i));
							String nn=Utils.nodeName(nodeList.item(i));
							if(nn.equalsIgnoreCase(CryptOGAFormat.TRUSTED_POL_ENABLE))
								this.setEnable(nv);
							else if(nn.equalsIgnoreCase(CryptOGAFormat.TRUSTED_SVC)){
								TrustedService ts=new TrustedService(nodeList.item(i));
								this.setService(ts);
							}
						}
					}
				} catch(Exception e){
					// Any failure, such as bad enable text or an unknown service name, is rethrown
					// as a record data error.
					throw new XMLRecordDataException("TrustedPolicies", e.toString());
				}
			}
		}

	}

}
