/*
 * Contract for certificate containers that can be imported from bytes or files, exported as bytes,
 * and read as an X.509 certificate array or an iterator; CertChain implements it.
 */
package th.co.solvero.security.pki.Certification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

public interface CertPackage {
	public void importFromStream(byte[] stream, CertPackageEncodingFormat name)
	throws CertPackageException, IOException;

	public void importFromFile(File importFile, List opt)
	throws 
		FileNotFoundException, 
		CertPackageEncodingFormatNotSupportException, 
		IOException, 
		CertPackageException ;
	
	/**
	 * The encoding is chosen by the implementation; CertChain always writes PKCS7.
	 */
	public byte[] getBytes()
	throws CertPackageException;



	public String getFriendlyName() 
	throws CertPackageException;
	
	public CertPackageType getType();
	
	
	public X509Certificate[] getX509Certs();
	
	public Iterator getContent()
	throws CertPackageException;
	
}
