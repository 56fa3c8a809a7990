/*
 * Holds one certificate as a PKI data package with its own CertDeliveryHeader; decode replaces the
 * held CertProfile from a stream and encode writes it out. Both methods take a
 * TransportEncodeFormat but neither reads it, so the same CertProfile form is used whatever format
 * is passed.
 */
package th.co.solvero.security.pki.x.CSR;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;

import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKITrnsHeader;

public class CertDeliveryPackage implements PKIDataPackage {
	private CertProfile  cert;
	private PKITrnsHeader 	header = new CertDeliveryHeader();
	
	public CertDeliveryPackage(CertProfile c){
		super();
		cert  = c;
	}
	
	/**
	 * Leaves cert null so the package can be filled later; decode must run before encode.
	 */
	public CertDeliveryPackage(){
		super();
		cert  = null;
	}
	
	/**
	 * Load form input stream
	 * @param input
	 * @throws IOException 
	 */
	public void decode(InputStream input, TransportEncodeFormat encoding) throws IOException{
		try {
			cert =  CertProfile.decode(input);
		} catch (CertificateException e) {
		       // CertificateException is wrapped so callers deal with a single transport failure
		       // type.
		       throw new TransportPackageEncodingFailException(e);
		}
	}
	
    /**
     * Save to output stream
     * @param output
     * @throws IOException 
     */
	public void encode(OutputStream output, TransportEncodeFormat encoding) throws IOException{
		cert.encode(output);
	}
	/**
	 * get Header
	 * @return transport header
	 */
	public PKITrnsHeader getHeader() {
		return header;
	}

	/**
	 * set Header
	 */
	public void setHeader(PKITrnsHeader pkiTypeHeader) {
		header = pkiTypeHeader;
	}
	
	/**
	 * set TransportHeader
	 */
	public void setTrnsHeader(TransportHeader header) {
		this.header.setTrnsHeader(header);
	}
	
}
