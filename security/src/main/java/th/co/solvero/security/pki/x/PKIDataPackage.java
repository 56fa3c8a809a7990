/*
 * Contract for a PKI message that carries a PKI-level header and a transport header and can be
 * read from and written to a stream in a chosen transport encoding format.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;

public interface PKIDataPackage
{
	public void setHeader(PKITrnsHeader th);
	public PKITrnsHeader getHeader();	
	public void setTrnsHeader(TransportHeader th);
	public void decode(InputStream istream,TransportEncodeFormat format) throws IOException; 
	public void encode( OutputStream ostream , TransportEncodeFormat format) throws IOException;
}
