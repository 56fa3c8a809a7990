/*
 * Names three package kinds (single certificate, certificate chain and save bag) as shared
 * constants, picks one from an extension name, and supplies a file filter for them.
 */
package th.co.solvero.security.pki.Certification;

import java.io.FileFilter;

public class  CertPackageType{
	private String name = "";
	
	public static CertPackageType P7 = new CertPackageType("CertificateChain");
	public static CertPackageType P12 = new CertPackageType("SaveBag");
	public static CertPackageType CERTIFICATE = new CertPackageType("Certificate");
	
	protected CertPackageType(String cname){
		name = cname;
	}
	
	public static CertPackageType getInstance(String pname) throws CertPackageTypeNotSupportException{
		// Substring tests run in order: "P7B" gives P7, "PFX" gives P12 and "CRT" gives
		// CERTIFICATE; an input matching none of them throws.
		if(("P7,P7B,P7C".indexOf(pname.toUpperCase())) > -1){
			return P7;
		}
		if(("P12,PFX".indexOf(pname.toUpperCase())) > -1){
			return P12;
		}
		if(("CER,DER,BER,PEM,CRT".indexOf(pname.toUpperCase())) > -1){
			return CERTIFICATE;
		}
		throw new CertPackageTypeNotSupportException(pname);
	}

	public boolean is(CertPackageType type){
		return getName().equalsIgnoreCase(type.getName());
	}
	
	public String getName(){ return name;}
	
	/**
	 * Same order as getAllTypes: certificate, chain, save bag.
	 */
	public static String[] getAllTypeName(){
		String[] rtn = {CERTIFICATE.getName(), P7.getName(), P12.getName()};
		return rtn;
	}
	
	public static CertPackageType[] getAllTypes(){
		CertPackageType[] rtn = {CERTIFICATE, P7, P12};
		return rtn;
	}
	
	/**
	 * Returns a new CertFileFilter on each call.
	 */
	public static FileFilter	getFileFilter(){
		return (FileFilter) new CertFileFilter();
	}
}
