/*
 * Wraps a single JSS Certificate loaded from a DER file, a PEM file or a javax X509Certificate,
 * and re-encodes it or builds display text from its issuer and subject. PEM input is cut down to
 * its Base64 body and decoded to DER bytes, then parsed by the same Certificate template the DER
 * path uses. toString and getFriendlyName read the parsed certificate info.
 */
package th.co.solvero.security.pki.Certification;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.X509Certificate;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.util.Base64InputStream;

import th.co.solvero.security.pki.CertFileEncodingType;
import th.co.solvero.security.pki.NameValueInvalidException;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.pki.X500.DNameReference;

public class CertFile {
	private  Certificate cert;
	/**
	 * Any PEM line containing either boundary text is dropped before Base64 decoding.
	 */
	private String PEM_BEGIN_BOUNDERY = CertificationReference.CERT_BEGIN;   
	private String PEM_END_BOUNDERY   = CertificationReference.CERT_END;

	
	
	public CertFile(File inputFile, CertFileEncodingType format)
	throws IOException, InvalidBERException{
        // Both checks run independently; whichever format matches decides the parser.
        if(format.is(CertFileEncodingType.DER)) this.fromDER(inputFile); 
        if(format.is(CertFileEncodingType.PEM)) this.fromPEM(inputFile); 		
	}
	
	public CertFile(X509Certificate xCert)
	throws 
		InvalidBERException, 
		IOException, 
		CertificateEncodingException
	{
		// Carries the certificate across by re-parsing its encoded bytes into the JSS structure.
		ByteArrayInputStream in = new ByteArrayInputStream(xCert.getEncoded());
		this.cert = (Certificate)Certificate.getTemplate().decode(in);
		in.close();
	}
	
	/**
	 * This operation is converts the PEM Format File to DER form . the PEM format has ASCII
	 * with Header class 
	 * <pre>
	 * -----BEGIN CERTIFICATE ...
	 * -----END CERTIFICATE.....
	 * </pre>
	 * @param importFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws InvalidBERException 
	 */
	public void fromPEM(File importFile)
	throws 
		FileNotFoundException, 
		IOException, 
		InvalidBERException 
	{

    	
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedReader br = new BufferedReader(new FileReader(importFile));
        String str="" , line="";   
                    
        while ((line = br.readLine()) != null){
           if((line.indexOf(this.PEM_BEGIN_BOUNDERY)>-1) || (line.indexOf(this.PEM_END_BOUNDERY)>-1)){
           }else{
           	// Kept lines are rejoined with CRLF so the Base64 decoder sees the body with its line
           	// breaks.
           	str = str+line+"\r\n";           	
           }
        }
        br.close();         
        
        // Base64 field decoder
        Base64InputStream in = new Base64InputStream(new ByteArrayInputStream(str.getBytes()));

        int c;
        // Decoded bytes are copied one at a time into the buffer, which is then parsed as a DER
        // certificate.
        while((c = in.read())>-1)
              out.write(c);

        in.close();
        
        this.cert = (Certificate)Certificate.getTemplate().decode(new ByteArrayInputStream(out.toByteArray()));        
	}

	public void fromDER(File importFile)
	throws 
		FileNotFoundException, 
		IOException, 
		InvalidBERException 
	{

		BufferedInputStream bf = new BufferedInputStream ( new FileInputStream ( importFile ) );	
		this.cert = (Certificate)Certificate.getTemplate().decode(bf);		
		bf.close();		
	}


	
	public String toString() {
		try{
			// Returns the issuer name in RFC 1485 form, or the exception text if reading it fails.
			return this.cert.getInfo().getIssuer().getRFC1485();
		}catch(Exception e){
			return e.toString();
		}
	}
	
	public byte[] getBytes()
	throws IOException 
	{			
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    this.cert.encode(out);
	    byte[] bs = out.toByteArray();		
	    return bs;
	}
	
	public String getFriendlyName()
	throws InvalidBERException, NameValueInvalidException{
		// Combines the subject and issuer common names: subject CN "Test User" with issuer CN
		// "Test CA" gives "Test User - Test CA". The name bytes become text through the default
		// charset.
		String issuer = new String(new DName(this.cert.getInfo().getIssuer()).getValue(DNameReference.COMMON_OID));		
		String owner = new String(new DName(this.cert.getInfo().getSubject()).getValue(DNameReference.COMMON_OID));				
		return owner+" - "+issuer;
	}
}
