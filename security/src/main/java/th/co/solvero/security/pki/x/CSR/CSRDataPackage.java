/*
 * Carries one certificate signing request as a PKI data package. decode replaces the held
 * CSRProfile from a stream and encode writes it back, and the TransportEncodeFormat picks the
 * form: PEM uses the base64 variants, any other value the plain encoding. Each instance starts
 * with its own CSRReqHeader, which callers may replace or update with transport details.
 */
package th.co.solvero.security.pki.x.CSR;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKITrnsHeader;

public class CSRDataPackage implements PKIDataPackage {
	private CSRProfile  csr;
	/**
	 * Created per instance, so packages never share header state; setTrnsHeader writes into
	 * whichever header is current, including one set by setHeader.
	 */
	private PKITrnsHeader 	header = new CSRReqHeader();
	
	public CSRDataPackage(CSRProfile req){
		super();
		csr  = req;
	}
	
	public static CSRDataPackage getInstnce(CSRProfile request){
		return new CSRDataPackage(request);
	}
	
	/**
	 * Load form input stream
	 * @param input
	 * @throws IOException 
	 */
	public void decode(InputStream input, TransportEncodeFormat encoding) throws IOException{
		try {
			// Called on encoding, so a null format throws before any byte is read.
			if(encoding.equals(TransportEncodeFormat.PEM)){
				csr = CSRProfile.base64Decode(input);
			}else{
				csr = CSRProfile.decode(input);
			}
		} catch (ASN1Exception e) {
			// ASN1 parse errors are wrapped so callers deal with a single transport failure type.
			throw new TransportPackageEncodingFailException(e);
		}
	}
	
    /**
     * Save to output stream
     * @param output
     * @throws IOException 
     */
	public void encode(OutputStream output, TransportEncodeFormat encoding) throws IOException{
		if(encoding.equals(TransportEncodeFormat.PEM))
			csr.base64Encode(output);
		else
			csr.encode(output);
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
