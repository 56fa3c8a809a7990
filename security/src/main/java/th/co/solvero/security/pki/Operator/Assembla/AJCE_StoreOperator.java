/*
 * Supplies the store operator for this provider package as a subclass of JCEStoreOperator. Each
 * method here calls the superclass method of the same signature with the same arguments and
 * returns its result. Behaviour, exceptions and keystore state therefore all come from
 * JCEStoreOperator. The two constructors choose between the parent's default setup and a keystore
 * passed in by the caller.
 */
package th.co.solvero.security.pki.Operator.Assembla;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.List;

import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CertChain;
import th.co.solvero.security.pki.Certification.CertPackage;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.PFXProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreSoftException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.JCEStoreOperator;
import th.co.solvero.security.pki.PinCode;

public class AJCE_StoreOperator extends JCEStoreOperator{
	/**
	 * The parent's no-argument constructor decides which keystore, if any, is used.
	 */
	public AJCE_StoreOperator(){
		super();
	}
	/**
	 * The given keystore goes to the parent as it is; how it is held is decided there.
	 */
	public AJCE_StoreOperator(KeyStore keyStore){
		super(keyStore);
	}
	
	public void deleteCertPackage(CertProfile cert)throws SecureStoreException {	
		super.deleteCertPackage(cert);
	}
	public void deletePrivateKey(KeyPair keyPair)throws SecureStoreException {			
		super.deletePrivateKey(keyPair);
	}
	/**
	 * Declares plain Exception, so callers must catch Exception, while the KeyPair overload above
	 * declares only SecureStoreException.
	 */
	public void deletePrivateKey(PublicKey publ)throws Exception {			
		super.deletePrivateKey(publ);
	}
	public CertChain getCertChain(CertProfile root,CertProfile leaf)throws SecureStoreException{
		return super.getCertChain(root, leaf);
	}
	public CertChain getCertChain(CertProfile cer)throws SecureStoreException {
		return super.getCertChain(cer);
	}
	/**
	 * The group string is passed through without checks; the parent decides which names it
	 * accepts.
	 */
	public List getCertificates(String certGroup)throws SecureStoreException {
		return super.getCertificates(certGroup);
	}
	public CertPackage getCertPackageInstance(String fileExtension)throws CertPackageTypeNotSupportException ,CertificateException,SecureStoreException{
		return super.getCertPackageInstance(fileExtension);
	}
	public CryptoOperator getCryptoOperator(){
		return super.getCryptoOperator();
	}
	public CSRGeneration getCSRGenerator()throws SecureStoreException{
		return super.getCSRGenerator();
	}
	/**
	 * The PIN goes to the parent as it is; no encryption happens in this class.
	 */
	public byte[] getEncryptedPrivateKey(CertProfile cert,PinCode pin) throws SecureStoreException{
		return super.getEncryptedPrivateKey(cert, pin);
	}
	public String getInfos(){
		return super.getInfos();
	}
	public CertProfile getIssuerCertificate(CertProfile userCert) throws CertProfileException,IOException,CertificateException,EntryNotFoundException{
		return super.getIssuerCertificate(userCert);
	}
	/**
	 * There are two private-key getters: this one declares SecureStoreException as well, while the
	 * one below declares only SecureStoreFindingFailException.
	 */
	public PrivateKey getJCAPrivateKey(CertProfile cer)throws SecureStoreException, SecureStoreFindingFailException{
		return super.getJCAPrivateKey(cer);	
	}
	public String getKeyIdentifier(Key key){
		return super.getKeyIdentifier(key);
	}
	public String getName(){
		return super.getName();
	}
	public PFXProfile getPFX(CertProfile cer,PinCode pin) throws SecureStoreException{
		return super.getPFX(cer,pin);
	}
	public PFXOperation getPKCS12Device() throws SecureStoreException {
		return super.getPKCS12Device();
	}
	public PrivateKey getPrivateKey(CertProfile cer) throws SecureStoreFindingFailException{
		return super.getPrivateKey(cer);
	}
	/**
	 * The package's type is not inspected here; the parent decides which package types it
	 * supports.
	 */
	public void importCertPackage(CertPackage certStuff) throws CertPackageException,CertPackageTypeNotSupportException{
		super.importCertPackage(certStuff);
	}
	public void importKeyPair(KeyPair keys)throws SecureStoreException, SecureStoreSoftException {
		super.importKeyPair(keys);
	}
	public void importPrivateKey(byte[] stream,String algo)throws SecureStoreException, SecureStoreSoftException{
		super.importPrivateKey(stream, algo);
	}
	/**
	 * Declares plain Exception, so any failure type from the parent reaches the caller.
	 */
	public void trustCert(CertProfile cert)throws Exception {
		super.trustCert(cert);		
	}
	
}
