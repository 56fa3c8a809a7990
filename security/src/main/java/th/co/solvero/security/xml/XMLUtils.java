/*
 * Offers static helpers for reading and building W3C DOM nodes and for writing XML files. The
 * reading helpers give back a node's first text child, its name or its type code, and nodeExplorer
 * walks a subtree depth first, labelling each node through nodeTypeName. The building helpers
 * create an empty Document, which createElementNode then fills with elements that each carry one
 * text child. For files, initXMLFile writes the declaration from insertXMLHeader before the
 * content, so the declaration always comes first. No state is shared between calls.
 */
package th.co.solvero.security.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

	/**
	 * Returns the value of the first child only, so for an element holding the text "abc" it gives
	 * "abc". It gives null when the node is null or has no children.
	 */
	public static String nodeValue(Node node){
		if(node==null) return null;
		Node n = node.getFirstChild();
		if(n==null) return null;
		return n.getNodeValue();
	}
	
	public static String nodeName(Node node){
		return node.getNodeName();
		
	}
	
	public static String elementTag(String tagName,String value){
		return "<"+tagName+">"+value+"</"+tagName+">";
	}
	
	
	/**
	 * Recurses depth first, and each child gets one more tab and level + 1. A root at level 0
	 * lists its text child as "Level :1", indented by one tab. A node without children ends the
	 * recursion.
	 */
	public static String nodeExplorer(Node node,String tab,int level){
		String rtn = "\r\n"+tab+"Level :"+level+" . "+"Node Name:"+node.getNodeName()+" Type:"+node.getNodeType()+"-"+XMLUtils.nodeTypeName(node)+" Value:"+node.getNodeValue();
		NodeList nodeList = node.getChildNodes();
		if(nodeList.getLength()>0){
			rtn+="\r\n"+tab+"Childs list :";
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node n = nodeList.item(i);
				rtn+=XMLUtils.nodeExplorer(n, tab+"\t", level+1);
			}
			return rtn;
		}
		return rtn;
	}
	
	/**
	 * Maps the DOM type code to the name of its constant. A code that matches none of the branches
	 * leaves the empty string.
	 */
	public static String nodeTypeName(Node node){
		String type = "";
		Short nt = new Short(node.getNodeType());
		if(nt.compareTo(new Short(Node.ATTRIBUTE_NODE))==0){
			type = "ATTRIBUTE_NODE";
		}else if(nt.compareTo(new Short(Node.CDATA_SECTION_NODE))==0){
			type = "CDATA_SECTION_NODE";
		}else if(nt.compareTo(new Short(Node.COMMENT_NODE))==0){
			type = "COMMENT_NODE";
		}else if(nt.compareTo(new Short(Node.DOCUMENT_FRAGMENT_NODE))==0){
			type = "DOCUMENT_FRAGMENT_NODE";
		}else if(nt.compareTo(new Short(Node.DOCUMENT_NODE))==0){
			type = "DOCUMENT_NODE";
		}else if(nt.compareTo(new Short(Node.DOCUMENT_TYPE_NODE))==0){
			type = "DOCUMENT_TYPE_NODE";
		}else if(nt.compareTo(new Short(Node.ELEMENT_NODE))==0){
			type = "ELEMENT_NODE";
		}else if(nt.compareTo(new Short(Node.ENTITY_NODE))==0){
			type = "ENTITY_NODE";
		}else if(nt.compareTo(new Short(Node.ENTITY_REFERENCE_NODE))==0){
			type = "ENTITY_REFERENCE_NODE";
		}else if(nt.compareTo(new Short(Node.NOTATION_NODE))==0){
			type = "NOTATION_NODE";
		}else if(nt.compareTo(new Short(Node.PROCESSING_INSTRUCTION_NODE))==0){
			type = "PROCESSING_INSTRUCTION_NODE";
		}else if(nt.compareTo(new Short(Node.TEXT_NODE))==0){
			type = "TEXT_NODE";
		}
		
		return type;
	}
	
	public static boolean nodeTypeIs(short stdType,short valueType){
		boolean rtn = false;
		try{
			Short stdNodeType = new Short(stdType);
			rtn = (stdNodeType.compareTo(new Short(valueType))==0);
		}catch(NullPointerException e){
			rtn = false;
		}
		return rtn;
	}
	
	public static Document createEmptyDocument()throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.newDocument();
	}
	

	/**
	 * The element gets exactly one text child, which nodeValue later reads back as the value.
	 */
	public static Node createElementNode(Document doc,String key,String value){
		Element element = doc.createElement(key);
		element.appendChild(doc.createTextNode(value));
		return element;
	}
	
	
	/**
	 * Creates the file or truncates an existing one, then writes the declaration followed by the
	 * content.
	 */
	public static void initXMLFile(File file,String cont)throws FileNotFoundException,IOException{

		FileOutputStream out = new FileOutputStream(file);
		
		insertXMLHeader(out);
		
		// the header declares utf-8, so the content is written in utf-8 too
		out.write(cont.getBytes("utf-8"));
		
		out.close();
	}
	
	
	public static void insertXMLHeader(OutputStream out)throws IOException{
		out.write("<?xml version='1.0' encoding='utf-8'?>\r\n".getBytes());
	}
	
	
}
