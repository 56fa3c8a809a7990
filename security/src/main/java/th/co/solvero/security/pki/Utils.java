/*
 * Static helpers for the PKI code. They cover file checks, date and time strings, access to
 * security providers, and Base64 conversion of DER or ASN.1 data through JSS streams. They also
 * pair certificates with private keys by signing test data. The methods share no state and can be
 * called in any order.
 */
package th.co.solvero.security.pki;

import com.entegrity.jsdp.security.provider.JSDP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

import org.mozilla.jss.JSSProvider;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.util.Base64InputStream;
import org.mozilla.jss.util.Base64OutputStream;
import org.w3c.dom.Node;

import th.co.solvero.security.pki.X500.DName;

public class Utils{
    
    /**
     * The file is addressed as pPath + "//" + pFile. Any exception during deletion is turned into
     * false.
     */
    public static boolean delFile(String pPath,String pFile){
		boolean rtn=false;
		try{
			File tfile=new File(pPath+"//"+pFile);
			rtn=tfile.delete();
		}catch(Exception e){
			rtn=false;
		}
		return rtn;
	}
    
    public static String getDate(){
    	// A new formatter is created on every call, so no SimpleDateFormat instance is shared
    	// between threads.
    	SimpleDateFormat formater=new SimpleDateFormat("MM/dd/yyyy");
Calendar cal=Calendar.getInstance();
		return formater.format(cal.getTime());
    }
    
    
	public static boolean isFileExist(String pPath,String pFile){
		boolean rtn=false;
		try{
			File tfile=new File(pPath+"//"+pFile);
			if(tfile.exists())rtn=true;
		}catch(Exception e){
			rtn=false;
		}
		return rtn;
	}
    
	 /*
     *  Node process 
     */
    public static String nodeValue(Node pn){
    	String rtn="";
    	try{
    		// Returns the text of the node's first child. A null node, a missing child or any
    		// other exception yields "".
    		rtn=pn.getFirstChild().getNodeValue();
    	}catch(Exception e){
    		rtn="";
    	}
    	return rtn;
    	
    }
	public static String nodeName(Node pn){
		return pn.getNodeName();
	}
	
	
	
	public static char[] charHash(String text){
		byte[] seed=text.getBytes();
		char[] pass=new char[seed.length];
		for(int i=0;i<seed.length;i++){
			// Byte.hashCode is the byte value itself, so each byte gets 20 added, is cut to a byte
			// and sign-extended to char. The result is stored in reverse order. "A" (65) becomes
			// 'U' (85); a byte of 120 wraps to -116 and becomes char 0xFF8C.
			pass[seed.length-1-i]=(char)(byte)((new Byte(seed[i])).hashCode()+20);
		}
		return  pass;
	}
	
    
    /** add JSSProvider  into java.security provider registory
      * JSSProvider is the PKI provider developed by Mozilla
      * Netscape Corporation. 
      */
    public static int addJSSProvider(){
        // Returns the position the provider was added at, or -1 if a provider of that name is
        // already installed.
        return Security.addProvider(new JSSProvider());
    }
    
    public static Provider getJSSProvider(){
    	// Returns a fresh instance without registering it with Security.
    	return new JSSProvider();
    }
      
    
    public static Provider getWebSentryHSMProvider(){
    	return new JSDP();
    }
    
    
     /** get SUN provider
      */
    public static Provider getSUNProvider(){
        // Security.getProvider returns null when no provider of that name is installed.
        return Security.getProvider("SUN");
    }

    public static Provider getJCEProvider(){
        return Security.getProvider("SunJCE");
    }

     /** get Sun JSSE provider
      */ 
    public static Provider getJSSEProvider(){
        return Security.getProvider("SunJSSE");
    }
   /**
    * get all provider installed under current JVM
    */
    public static void listProvider(){
        Provider[] p=Security.getProviders();
        for(int i=0;i<p.length;i++){
            System.out.println(p[i].getName()+" : "+p[i].getInfo()+" Detail :"+p[i].toString());
        }
    }
    
    
    
    /*
     * Get the extension of a file.
     */  
    public static String getExtension(File file) {
        // "cert.PEM" gives "pem". ".profile" (dot at index 0) and "file." (dot last) both give
        // null.
        String ext = null;
        String s = file.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }
    
    
    public static String aMomentIntime(){
		Calendar cal=Calendar.getInstance();
		// Builds yyyyMMddHHmmss followed by unpadded milliseconds. Calendar.MONTH is zero-based
		// and is not incremented here, so January prints as "00".
		return cal.get(Calendar.YEAR)+((cal.get(Calendar.MONTH)>9)?"":"0")+cal.get(Calendar.MONTH)+
				((cal.get(Calendar.DATE)>9)?"":"0")+cal.get(Calendar.DATE)+((cal.get(Calendar.HOUR_OF_DAY)>9)?"":"0")+cal.get(Calendar.HOUR_OF_DAY)+
				((cal.get(Calendar.MINUTE)>9)?"":"0")+cal.get(Calendar.MINUTE)+((cal.get(Calendar.SECOND)>9)?"":"0")+cal.get(Calendar.SECOND)+
				cal.get(Calendar.MILLISECOND);
    }
     
    public static String getWacthTime(){
    	Calendar cal=Calendar.getInstance();
    	// Fields are not zero-padded, so 9:05:03 and 7 ms prints as "9:5:3.7".
    	return cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND)+"."+cal.get(Calendar.MILLISECOND);
    }


     public static String trnDate(){
		Calendar cal=Calendar.getInstance();
		// Unlike aMomentIntime, the month is incremented to one-based. The output format is
		// yyyy-MM-dd-HH:mm.
		return cal.get(Calendar.YEAR)+"-"+((cal.get(Calendar.MONTH)+1>9)?"":"0")+(cal.get(Calendar.MONTH)+1)+
				"-"+((cal.get(Calendar.DATE)>9)?"":"0")+cal.get(Calendar.DATE)+
				"-"+((cal.get(Calendar.HOUR_OF_DAY)>9)?"":"0")+cal.get(Calendar.HOUR_OF_DAY)+":"+
				((cal.get(Calendar.MINUTE)>9)?"":"0")+cal.get(Calendar.MINUTE);
    }
         
    public static String getRunnning(SecureRandom sRandom) throws NoSuchAlgorithmException,NoSuchProviderException{
		
		byte[] runBytes=new byte[8];
		// Eight random bytes read as an unsigned magnitude give a decimal string from 0 to 2^64-1.
		sRandom.nextBytes(runBytes);
		BigInteger runNumber=new BigInteger(1,runBytes);
		return  runNumber.toString();
	}
    
    
    public static String getBase64FromASN1(ASN1Value val)throws IOException{
		ByteArrayOutputStream	out = new ByteArrayOutputStream();
		Base64OutputStream		b64out = new Base64OutputStream(
												new PrintStream(out), 16
												);
		// The encoder is closed before the buffer is read, so its final output is included in the
		// returned string.
		b64out.write(ASN1Util.encode(val));
		b64out.close();
		String strStream=new String(out.toString());
		out.close();
		return strStream;

	}
    
    
    public static String getBase64FromDER(byte[] val)throws IOException{
		ByteArrayOutputStream	out = new ByteArrayOutputStream();
		Base64OutputStream		b64out = new Base64OutputStream(
												new PrintStream(out), 16
												);
		b64out.write(val);
		b64out.close();
		String strStream=new String(out.toString());
		out.close();
		return strStream;

	}
    
     public static byte[] getBytesFromBase64(String val)throws IOException{
		// The string is turned into bytes with the platform default charset before decoding.
		ByteArrayInputStream in=new ByteArrayInputStream(val.getBytes());
		Base64InputStream b64in=new Base64InputStream(in);
		// The stream is read to its end and the array that is returned holds only the decoded
		// bytes.
		ByteArrayOutputStream bout=new ByteArrayOutputStream();
		int c;
		while((c=b64in.read())!=-1){
			bout.write(c);
		}
		byte[] b=bout.toByteArray();
		b64in.close();
		in.close();
		return b;
	}
    
     public static String getCertID(X509Certificate xCert){
		try{
			// The ID is a SHA-1 digest over the issuer's DER encoding plus the decimal serial
			// number's bytes, Base64-encoded. Any exception makes the method return null.
			MessageDigest md=MessageDigest.getInstance("SHA1");
			md.update(xCert.getIssuerX500Principal().getEncoded());
			md.update(xCert.getSerialNumber().toString().getBytes());
			ByteArrayOutputStream ba=new ByteArrayOutputStream();
			Base64OutputStream b64=new Base64OutputStream(new PrintStream(ba));
			b64.write(md.digest());
			b64.flush();
			return ba.toString();
		}catch(Exception e){
			return null;
		}
	}

    
    public static String getFriendlyName(X509Certificate xCert){
		try{
			String issuer=DName.getInstance(xCert.getIssuerX500Principal()).getCommonName();
			String owner=DName.getInstance(xCert.getSubjectX500Principal()).getCommonName();
			// Formatted as "subject CN - issuer CN". A name-parsing failure returns a message
			// string instead of throwing.
			return owner+" - "+issuer;
		}catch(ASN1Exception e){
			return "Invalid Subject ,"+e.getMessage();
		}
	}
	
	/**
	 * With one certificate that one is returned; an empty array throws
	 * ArrayIndexOutOfBoundsException. With more, the first non-self-signed certificate whose
	 * subject is not the issuer of any other entry is returned, or null if there is none.
	 */
	public static X509Certificate findLeaf(X509Certificate[] cers){
		if (cers.length > 1){
			// For {root, intermediate, leaf}: the root is self-signed and skipped, and the
			// intermediate issues the leaf. The leaf issues nothing and is returned.
			for (int i=0; i<cers.length; i++){
				X500Principal subject = cers[i].getSubjectX500Principal();
				if(subject.equals(cers[i].getIssuerX500Principal())) continue;
				boolean issuesOther=false;
				for (int j=0; j<cers.length; j++) {
					if (j!=i && subject.equals(cers[j].getIssuerX500Principal())) {
						issuesOther=true;
					}
				}
				if(!issuesOther) return cers[i];
			}
		}else{
			return cers[0];
		}
		
		return null;
	}

	public static X509Certificate findCertOwner(PrivateKey priv,X509Certificate[] cers)throws NoSuchAlgorithmException,InvalidKeyException,SignatureException{
		int pt=0;
		byte[] testData = Reference.TEST_SIGNATURE.getBytes();
		// The algorithm name is built from the key type, e.g. an RSA key gives "SHA1WithRSA". The
		// same name is used to verify against every certificate.
		Signature sig =Signature.getInstance("SHA1With"+priv.getAlgorithm());
		sig.initSign(priv);
		sig.update(testData);
		byte[] sign=sig.sign();
		
		Signature tester =Signature.getInstance("SHA1With"+priv.getAlgorithm());
		for(int x=0;x<cers.length;x++) {
			// A certificate whose public key does not fit this signature algorithm makes
			// initVerify throw InvalidKeyException, which leaves the method.
			tester.initVerify(cers[x].getPublicKey());
			tester.update(testData);
			try {
				if(tester.verify(sign)){
					// pt holds the index plus one, so zero means no certificate verified. The
					// first match stops the search.
					pt=x+1;
					break;
				}
			} catch(SignatureException e) {
				// A SignatureException during verify counts as no match, and the loop moves on to
				// the next certificate.
				pt=0;
			}
			
		}	
		
		if(pt>0)
			return cers[pt-1];
		else
			return null;
			
	}
	
	public static boolean match(Certificate cert,PrivateKey key){
		// Signs fixed data with the key and verifies it with the certificate's public key. A null
		// argument or any exception yields false.
		if(cert!=null&&key!=null)
		try{	
			byte[] data="some data".getBytes();
			Signature sm =Signature.getInstance("SHA1With"+key.getAlgorithm());
			sm.initSign(key);
			sm.update(data);
			byte[] sig=sm.sign();
			
			Signature vm =Signature.getInstance("SHA1With"+cert.getPublicKey().getAlgorithm());
			vm.initVerify(cert.getPublicKey());
			vm.update(data);
			return vm.verify(sig);
		}catch(Exception ex){
			return false;
		}
		else return false;	
	}

 public static PrivateKey getPrivateKey(String algo,byte[] privateKeyStream)throws NoSuchAlgorithmException,InvalidKeyException,InvalidKeySpecException{
		
		// The algorithm name is upper-cased, so "rsa" works. The bytes must be a PKCS#8-encoded
		// private key.
		KeyFactory kf = KeyFactory.getInstance(algo.toUpperCase());
		PKCS8EncodedKeySpec peks = new PKCS8EncodedKeySpec(privateKeyStream);
		return kf.generatePrivate(peks);
	}
	

       
    public static byte[] genTimeSeed(){
		// Two consecutive aMomentIntime strings are concatenated and encoded with the default
		// charset.
		return new String(aMomentIntime()+aMomentIntime()).getBytes();
	}
	
    public static void checkNull(Object value){
		if(value==null)
			throw new IllegalArgumentException(" Null value was supplied  .");
	}
	public static void checkNull(String objName,Object value){
		if(value==null)
			throw new IllegalArgumentException(" Null value was supplied to "+objName+".");
	}
}
