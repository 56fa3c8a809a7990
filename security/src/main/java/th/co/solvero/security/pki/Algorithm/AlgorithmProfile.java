/*
 * Describes one algorithm by OID, name and a path string such as "AES/CBC/PKCS5Padding". The
 * constructor derives the key algorithm, mode, padding and key-size spec from the path by
 * substring matching against fixed name lists, and caches them. getTransform and getEncryptionName
 * rebuild strings from those cached parts. getKeySizeMethod and getKeySizeValues parse the
 * "METHOD:values" key-size spec.
 */
package th.co.solvero.security.pki.Algorithm;

public class AlgorithmProfile implements AlgorithmSPEC {
	
	private String oid;
	private String name;
	private String path;
	// derive from path
	private String algoName;
	private String modeName;
	private String paddingName;
	private String keySizeSpec;
	
	/**
	 * With no path given, the name doubles as the path, so all derivations match against the name.
	 */
	public AlgorithmProfile(String oid,String name){
		this(oid,name,name);
	}

	public AlgorithmProfile(String oid,String name,String path){
		this(oid,name,path,null);
	}

	/**
	 * path must be non-null: getKeySizeSpec and the derivations below call methods on it, and a
	 * null path throws NullPointerException. getKeySizeSpec never returns null, so keySizeSpec is
	 * always set.
	 */
	public AlgorithmProfile(String oid,String name,String path,String keySizeSpec){
		this.oid=oid;
		this.name=name;
		this.path=path;
		if(keySizeSpec==null)
			this.keySizeSpec=getKeySizeSpec();
		else
			this.keySizeSpec=keySizeSpec;
		// algoName stays null when the path contains none of the listed symmetric or asymmetric
		// names.
		this.algoName=getEncryptionAlgorithmName();
		this.modeName=getEncryptionMode();
		this.paddingName=getEncryptionPadding();
	}
	
	/**
	 * Returns the text before the first slash, e.g. "DESede/CBC/PKCS5Padding" gives "DESede"; a
	 * path with no slash is returned whole.
	 */
	protected String getStandardName(){
		if(path.indexOf("/")>-1)
			return path.substring(0,path.indexOf("/"));
		else
			return path;
	}
	
	public boolean isPBE(){
		// Matches "PBE" case-insensitively in the name, not in the path.
		if(name.toUpperCase().indexOf("PBE")>-1)
			return true;
		else
			return false;
	}
	
	public String getMessageDigestAlgorithmName(){
		String algName=null;
		// The first list entry found in the upper-cased path wins, so order matters. For
		// "SHA256withRSA", SHA1 fails and SHA256 matches before the shorter "SHA" is tried.
		String[] md_names="SHA1,SHA256,SHA,HMAC_SHAR1,HMAC,MD2,MD4,MD5".split(",");
		for(int i=0;i<md_names.length;i++){
			if(path.toUpperCase().indexOf(md_names[i])>-1){
				algName=md_names[i];
				break;
			}
		}
		return algName;
	}

	public String getEncryptionAlgorithmName(){
		String encryptionName=null;
		// Matching is case-sensitive. DESede precedes DES, so "DESede/CBC" yields DESede.
		// Symmetric names are tried before asymmetric ones, so "SHA1withRSA" falls through to RSA.
		String[] symetric_names="AES,DESede,DES,RC2,RC4,RC5,BW".split(",");
		for(int i=0;i<symetric_names.length;i++){
			if(path.indexOf(symetric_names[i])>-1){
				encryptionName=symetric_names[i];
				break;
			}
		}
		if(encryptionName==null){
			String[] asymetric_names="DSA,RSA,DH".split(",");
			for(int i=0;i<asymetric_names.length;i++){
				if(path.indexOf(asymetric_names[i])>-1){
					encryptionName=asymetric_names[i];
					break;
				}
			}
		}
		return encryptionName;
	}
	
	public String getEncryptionName(){
		String cipherName=algoName;
		if( modeName!=null && modeName.length()>0)
			cipherName+="_"+modeName;
		return cipherName;
	}



	/**
	 * Same search as getEncryptionAlgorithmName but case-insensitive, returning the list's
	 * spelling: a path "desede" yields "DESede".
	 */
	public String getKeyAlgorithmName(){
		String keyAlgName=null;
		String[] symetric_names="AES,DESede,DES,RC2,RC4,RC5,BW".split(",");
		for(int i=0;i<symetric_names.length;i++){
			if(path.toUpperCase().indexOf(symetric_names[i].toUpperCase())>-1){
				keyAlgName=symetric_names[i];
				break;
			}
		}
		if(keyAlgName==null){
			String[] asymetric_names="DSA,RSA,DH".split(",");
			for(int i=0;i<asymetric_names.length;i++){
				if(path.toUpperCase().indexOf(asymetric_names[i].toUpperCase())>-1){
					keyAlgName=asymetric_names[i];
					break;
				}
			}
		}
		return keyAlgName;
	}
	
	
	
	public String getAlgorithmName(){
		return name;		
	}
	
	public String getAlgorithmType(){
		String stdName=getStandardName();
		
		// Each test is substring containment in the comma-joined list, not an exact element match.
		// The first list that contains stdName decides the type.
		if("DSA,RSA,DH".indexOf(stdName)>-1){
			return "Encryption Algorithm";
		}

		if("AES,DESede,DES,RC2,RC4,RC5,BW".indexOf(stdName)>-1){
			return "Encryption Algorithm";
		}

		if("SHA1PRNG,PKCS11PRNG,BBS".indexOf(stdName)>-1){
			return "Secure Random Algorithm";
		}

		if("SHA1,SHA256,SHA,HMAC_SHAR1,HMAC,MD2,MD4,MD5".indexOf(stdName)>-1){
			return "Message Digest Algorithm";
		}
		return "Other Algorithm";
	}
	
	public String getName(){
		return name;
	}
	
	public String getOID(){
		return oid;
	}
	
	public String getPath(){
		return path;
	}
	
	/**
	 * For "AES/CBC/PKCS5Padding" the cached parts give AES, CBC and PKCS5Padding, joined back as
	 * "AES/CBC/PKCS5Padding". A path "RSA" has no mode or padding and yields "RSA".
	 */
	public String getTransform(){
		String trns=algoName;
		if( modeName!=null && modeName.length()>0)
			trns+="/"+modeName;
		if( paddingName!=null && paddingName.length()>0)
			trns+="/"+paddingName;
		return trns;
	}

	/**
	 * Takes colon-separated fragments. All must occur in the path, case-sensitively: "AES:CBC" on
	 * "AES/CBC/NoPadding" is true.
	 */
	public boolean isInPath(String algos){
		return isInPath(algos.split(":"));
	}
	
	public boolean isInPath(String[] algos){
		boolean found=false;
		// An empty array gives false. Otherwise any fragment missing from the path makes the
		// result false.
		if(algos.length>0){
			found=true;
			for(int i=0;i<algos.length;i++){
		    	if(path.indexOf(algos[i])==-1){
		    		found=false;
		    	}
		    }
		}
		return found;
	}

	public String getEncryptionGroup(String stdName){
		
		if("DSA,RSA,DH".indexOf(stdName)>-1){
			return "ASYMETRIC";
		}

		if("AES,DESede,DES,RC2,RC4,RC5,BW".indexOf(stdName)>-1){
			return "SYMETRIC";
		}

		return "Other Algorithm";
	}
	
	public String getEncryptionType(){
		// A slash plus "PBE" gives PBE, a slash alone gives FIPS, and no slash gives BASIC.
		if(path.indexOf("/")>-1)
			if(path.indexOf("PBE")>-1)
				return "PBE";
			else
				return "FIPS";
		else
			return "BASIC";
	}

	public String getEncryptionMode(){
		String algoMode=null;
		String[] modes="CBC,ECB,OFB,CFB,PCBC".split(",");
		for(int i=0;i<modes.length;i++){
			if(path.indexOf(modes[i])>-1){
				algoMode=modes[i];
				break;
			}
		}
		// With no listed mode in the path, the second slash-separated segment is used, e.g.
		// "RSA/NONE/NoPadding" gives "NONE". A path without a slash leaves the mode null.
		if(algoMode==null){
			String[] elements=path.split("/");
			if(elements.length>1)
				algoMode=elements[1];
		}
		return algoMode;
	}



	public String getEncryptionPadding(){
		String padding=null;
		String[] pads="NoPadding,PKCS5Padding,OEAPPadding,ISOPadding".split(",");
		for(int i=0;i<pads.length;i++){
			if(path.indexOf(pads[i])>-1){
				padding=pads[i];
				break;
			}
		}
		return padding;
	}

	/**
	 * Result formats: "FIX:n" for one size, "STEP:a,b,…" for allowed sizes, "BETWEEN:min,max" for
	 * a range, and "NA" for an unrecognised key algorithm.
	 */
	public String getKeySizeSpec(){
		String keyAlgName=this.getKeyAlgorithmName();
		if(keyAlgName!=null){
			this.getName();
			if(keyAlgName.equalsIgnoreCase("DES")){
				
				return "FIX:56";
			}
			if(keyAlgName.equalsIgnoreCase("DESEDE")){
				return "FIX:168";
			}
			if(keyAlgName.equalsIgnoreCase("AES")){
				return "STEP:128,192,256";
			}
			if(keyAlgName.equalsIgnoreCase("RC2")){
				return "BETWEEN:8,1024";
			}
			if(keyAlgName.equalsIgnoreCase("RSA")){
				return "STEP:1024,2048";
			}
			if(keyAlgName.equalsIgnoreCase("DSA")){
				return "STEP:1024";
			}
			if(keyAlgName.equalsIgnoreCase("DH")){
				return "STEP:1024";
			}
		}
		return "NA";
	}
	
	public String getKeySizeMethod(){
		String[] parts=keySizeSpec.split(":");
		String method=null;
		if(parts.length>0) method=parts[0];
		if(method==null)
			return "NA";
		else
			return method;
	}

	/**
	 * Examples: "STEP:128,192,256" gives {"128","192","256"}, "FIX:56" gives {"56"}, and "NA"
	 * gives {"0"}. The BETWEEN, STEP and FIX comparisons are case-sensitive, and any other method
	 * leaves the result null.
	 */
	public String[] getKeySizeValues(){
		String[] parts=keySizeSpec.split(":");
		String method=null;
		if(parts.length>0 ) method=parts[0];
		if(method==null) method="NA";

		String[] values=null;
		if(method.equalsIgnoreCase("NA"))
			values=(String[])new String[]{"0"};
		if((method.compareTo("BETWEEN"))==0){
			// For BETWEEN, a missing bound stays "0": "BETWEEN:8" gives {"8","0"}.
			values=(String[])new String[]{"0","0"};
			if(parts.length>1){
				String[] vls=parts[1].split(",");
				if(vls.length==1){
					values[0]=vls[0];
				}else{
					if(vls.length>1){
						values[0]=vls[0];
						values[1]=vls[1];
					}
				}
			}

		}
		if(((method.compareTo("STEP"))==0)&&parts.length>1 ){
			values=parts[1].split(",");
		}
		if(((method.compareTo("FIX"))==0)&&parts.length>1 ){
			values=new String[]{parts[1]};
		}

		return values;
	}
}
