/*
 * Holds signed content as a RawContentInfo, together with the digest algorithms, the signer infos,
 * optional CRL bytes and a version that defaults to 1. Signers are kept in the order they are
 * added. getSignerInfo finds one by certificate through RawSignerInfo.isCert, which matches issuer
 * and serial number.
 */
package th.co.solvero.security.pki.Packaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Certification.CertProfile;

/**To contain Signer Certificate, signer Attributes and Signature  
alternate to CryptographicMessageSyntax spec */
   
 public class RawSignedData{
 	private int version = 1;
 	private List digestAlgos = new ArrayList();
 	private List signers = new ArrayList();
 	private byte[] crls;
 	private RawContentInfo content;
 	
 	public RawSignedData(){
 	}
 	
 	public RawSignedData(RawContentInfo content){
 		this();
 		this.content = content;
 	}
 	
 	/**
 	 * The given lists are stored as they are, not copied, so later changes by the caller show
 	 * through getDigestAlgos and getSigners.
 	 */
 	public RawSignedData(int v, List digestAlgo, List signers, byte[] crls, RawContentInfo content){
 		this();
 		version = v;
 		digestAlgos = digestAlgo;
 		this.signers = signers;
 		this.crls = crls;
 		this.content = content;
 	}
 	
 	public RawSignedData(byte[] data){
 		this(new RawContentInfo(data));
 	}
 	 	
 	public Iterator getDigestAlgos(){
 		return digestAlgos.iterator();
 	}
 	
 	public Iterator getSigners(){
 		return signers.iterator();
 	}
 	
 	public int getVersion(){
 		return version;
 	}
 	
 	public RawContentInfo getContentInfo(){
 		return content;
 	}
 	
 	public byte[] getCRLs(){
 		return crls;
 	}
 	
 	/**
 	 * Reads through the content info; the no-argument constructor leaves content unset until
 	 * setData or another constructor supplies it.
 	 */
 	public byte[] getData(){
 		return content.getContent();
 	}
 	
 	//return the first Signer whose certificate matches signerCert
 	public RawSignerInfo getSignerInfo(CertProfile signerCert)
 	throws SecurePackageVerifyFailException{
 		RawSignerInfo signer= null;
 		// A linear scan stops at the first match, so when several signers share a certificate only
 		// the earliest added is returned.
 		for(int i=0; i<signers.size(); i++){
 			RawSignerInfo sgn = (RawSignerInfo)signers.get(i);
 			if(sgn.isCert(signerCert)){
 				signer = sgn;
 				break;
 			}
 		}
 		
 		// A missing signer is reported by exception, never by a null return.
 		if(signer == null){
 			throw new SecurePackageVerifyFailException("RawPackager","Signer as the search certificate not found.");
 		}
 		return signer;
 	}
 	
 	public void setVersion(int v){
 		version = v;
 	}
 	
 	public void setData(byte[] data){
 		content = new RawContentInfo(data); 
 	}
 	
 	public void addDigestAlgo(AlgorithmProfile dgsAlg){
 		// indexOf relies on AlgorithmProfile.equals, so a profile equal to one already listed is
 		// skipped and the first insertion order is kept.
 		if(digestAlgos.indexOf(dgsAlg)==-1){
 			digestAlgos.add(dgsAlg);
 		}
 	}
 	
 	public void addSigner(RawSignerInfo signer){
 		signers.add(signer);
 	}
 }
