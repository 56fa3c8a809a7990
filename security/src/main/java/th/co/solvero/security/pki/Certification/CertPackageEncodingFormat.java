/*
 * Maps file extensions or format names to one of four shared encoding-format constants, each
 * identified by its name string, and lets callers compare formats by name rather than by
 * reference.
 */
package th.co.solvero.security.pki.Certification;

import java.io.File;

import th.co.solvero.security.pki.Utils;

public class  CertPackageEncodingFormat{
	private String format = "";
	
	public static CertPackageEncodingFormat PEM = new CertPackageEncodingFormat("BASE64");
	public static CertPackageEncodingFormat BER = new CertPackageEncodingFormat("BER");
	
	public static CertPackageEncodingFormat P7 = new CertPackageEncodingFormat("PKCS7");
	public static CertPackageEncodingFormat P7B = new CertPackageEncodingFormat("PkiPath");

	protected CertPackageEncodingFormat(String pform){
		format = pform;
	}
	
	/**
	 * Succeeds only for an existing regular file that has an extension; a directory, a missing
	 * file or a name without an extension throws with the file name.
	 */
	public static CertPackageEncodingFormat getInstance(File file) throws CertPackageEncodingFormatNotSupportException{
		if(file.isFile()){
			String ext = Utils.getExtension(file);
			if(ext != null){
				return getInstance(ext);
			}
		}
		throw new CertPackageEncodingFormatNotSupportException(file.getName());
	}
	
	public static CertPackageEncodingFormat getInstance(String pform) throws CertPackageEncodingFormatNotSupportException{
		// Each test searches for the upper-cased input inside a comma-separated list, in order:
		// "der" matches the second list and gives BER, "p7c" falls through to the third and gives
		// P7, and "P7E" reaches only the fourth and gives P7B.
		if(("PEM".indexOf(pform.toUpperCase())) > -1){
			return PEM;
		}
		if(("BER,CER,DER,P12,PFX,CRT".indexOf(pform.toUpperCase())) > -1){
			return BER;
		}
		if(("P7,P7C,P7B".indexOf(pform.toUpperCase())) > -1){
			return P7;
		}
		if(("P7E".indexOf(pform.toUpperCase())) > -1){
			return P7B;
		}
		throw new CertPackageEncodingFormatNotSupportException(pform);
	}

	/**
	 * Equality is by name, ignoring case, so two separately built instances with the same name
	 * compare as the same format.
	 */
	public boolean is(CertPackageEncodingFormat type){
		return getName().equalsIgnoreCase(type.getName());
	}
	
	public String getName(){ return format;}
	
	public String[] getAllFormat(){
		String[] rtn = {BER.getName(), PEM.getName()};
		return rtn;
	}
}
