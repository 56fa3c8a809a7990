/*
 * Pairs one service name with an authority name and an enable flag, and converts that record to
 * and from an XML element. The authority defaults to "NA" and the flag to disabled until set.
 * Reading XML fills the fields from named child elements, resolving the service through
 * ServiceName.getInstance.
 */
package th.co.solvero.security.pki.Trusted;

import java.math.BigDecimal;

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

public class TrustedService implements XMLRecord{
	private ServiceName service;
	private String authority="NA";
	private int enable;
	
	public TrustedService(ServiceName service){
		this.service=service;
	}
	
	/**
	 * If the node has no service-name child, service stays null and getName and equals then fail
	 * with NullPointerException.
	 */
	public TrustedService(Node node) throws XMLRecordDataException{
		this.setXMLRecord(node);
	}

	protected void setService(ServiceName service){
		this.service=service;
	}
	
	protected void setEnable(String enable){
		// Decimal parse truncated to int, so "1" enables and "0" disables; other values store
		// integers that isEnable treats as disabled.
		this.enable=new BigDecimal(enable).intValue();
	}

	public void setAuthorityName(String authority){
		this.authority=authority;
	}

	public void setEnable(boolean status){
		this.enable=(status)?1:0;
	}

	public String getName(){
		return this.service.getName();
	}
	
	public String getAuthorityName(){
		return this.authority;
	}
	
	public String getServiceName(){
		return this.service.getName();
	}
	
	public boolean isEnable(){
		if(this.enable==1)return true;
		return false;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it applies only when the argument's static
	 * type is TrustedService; records match on service name alone, ignoring authority and flag.
	 */
	public boolean equals(TrustedService ts){
		return this.getName().equals(ts.getName());
	}

	public String getElementName(){
		return CryptOGAFormat.TRUSTED_SVC;
	}
	
	public String getParentElementName(){
		return CryptOGAFormat.TRUSTED;
	}

	public Node getXMLNode(Document doc) throws XMLNodeConversionException {
		Element parent=doc.createElement(this.getElementName());
		parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.TRUSTED_SVC_NAME, this.getName()));
		parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.TRUSTED_CA_NAME, this.getAuthorityName()));
		// The flag is always written as 1 or 0, which setEnable(String) reads back unchanged.
		parent.appendChild(XMLUtils.createElementNode(doc, CryptOGAFormat.TRUSTED_SVC_ENABLE, ((isEnable())?1:0)+""));
		return parent;
		
	}

	public boolean isXMLNode(Node node) throws XMLRecordDataException {
		// Parses the node into a temporary record and compares service names; a childless or
		// malformed node throws instead of returning false.
		return this.equals((new TrustedService(node)));
	}

	public void setXMLRecord(Node node) throws XMLRecordDataException {
		NodeList nodeList=node.getChildNodes();
		// Child elements with other names are ignored, and a repeated element overwrites the
		// earlier value.
		if(nodeList.getLength()>0){
			try{
				for(int i=0; i<nodeList.getLength(); i++){
					if(XMLUtils.nodeTypeIs(Node.ELEMENT_NODE, nodeList.item(i).getNodeType())){
						String nv=Utils.nodeValue(nodeList.item(i));
						String nn=Utils.nodeName(nodeList.item(i));
						if(nn.equalsIgnoreCase(CryptOGAFormat.TRUSTED_SVC_NAME))
							this.setService(ServiceName.getInstance(nv));
						else if(nn.equalsIgnoreCase(CryptOGAFormat.TRUSTED_SVC_ENABLE))
							this.setEnable(nv);
						else if(nn.equalsIgnoreCase(CryptOGAFormat.TRUSTED_CA_NAME))
							this.setAuthorityName(nv);
					}
				}
			} catch(Exception e){
				// All parsing failures are reported under the same record label.
				throw new XMLRecordDataException("AuthorityService", e.toString());
			}
		} else {
			// A node with no children at all is rejected rather than left with default values.
			throw new XMLRecordDataException("TrustedService", " Empty node was supplied "+node.toString());
		}
		
	}
}
