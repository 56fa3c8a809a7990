/*
 * Keeps keys and certificates on a JSDP token and serves them through the SecureStoreOperator
 * contract. Key entries are stored under "PRVK:" or "PUBK:" plus the hex of the token-computed id
 * of the public key. Certificates are stored under "CERT:" plus a hex SHA-1 of their issuer and
 * serial number. Lookup and delete methods rebuild these aliases from a public key or certificate
 * instead of keeping an index. Imports branch on package type to certificate, chain or PKCS#12
 * routines. Listing methods rescan the token's whole certificate table on each call and sort
 * entries by the CA flag and by whether a matching private key exists.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import com.entegrity.jsdp.security.provider.JSDP;
import com.entegrity.jsdp.security.token.Token;
import com.entegrity.jsdp.security.token.TokenCertificateEntry;
import com.entegrity.jsdp.security.token.TokenException;
import com.entegrity.jsdp.utils.ByteBuffer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CertChain;
import th.co.solvero.security.pki.Certification.CertChainException;
import th.co.solvero.security.pki.Certification.CertPackage;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageType;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.InternalCertProfile;
import th.co.solvero.security.pki.Certification.PFXProfile;
import th.co.solvero.security.pki.Certification.PFXProfileException;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreSoftException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Utils;

public class JSDPStoreOperator extends SecureStoreOperator implements JSDPSpec
{
	/**
	 * Used only to name the provider in the SecureStoreFindingFailException raised by
	 * getPrivateKey.
	 */
	private SecureProviderName providerName = SecureProviderName.JSDP;
	private boolean build = false;
	private boolean opened = false;
	private CertificateFactory certFactory;
	/**
	 * Holds every key and certificate this operator reads or writes; all alias lookups and
	 * removals go to it, and the crypto operator and viewer built below share it.
	 */
	private Token token;
	/**
	 * Only handed back by getKeyStore; no method here reads or writes entries through it.
	 */
	private KeyStore keyStore;
	private String PRNGAlgorithmName = "pkcs11prng";
	public JSDPStoreOperator(Token token,KeyStore storetype)
	{
		super(new JSDPAlgorithm());
		JSDP.addAsProvider();
		this.token = token;
		keyStore = storetype;
	}
	public String getName()
	{
		return "Websentry JSDP secure store operator";
	}
	/**
	 * Both entries are keyed by the id derived from the public key, so getPrivateKey can later
	 * find the private key starting from nothing but a certificate's public key.
	 */
	protected void importKeys(PrivateKey priv, PublicKey publ)
		throws TokenException, IllegalArgumentException
	{
		byte[] publKeyId = token.calculateKeyId(publ);
		token.store( "PRVK:" + ByteBuffer.toHex(publKeyId),priv, true, true, publKeyId);
		token.store( "PUBK:" + ByteBuffer.toHex(publKeyId), publ, true, true, true);
	}
	private String getCertId(X509Certificate cer) 
		throws NoSuchAlgorithmException
	{
		return getCertId(
			cer.getIssuerX500Principal(),cer.getSerialNumber());
	}
	/**
	 * The digest input joins the issuer DN text and the decimal serial, e.g. "Issuer:CN=Root
	 * CASerialNumber:42", so the same issuer and serial always give the same alias and
	 * deleteCertificate can find an entry from the certificate alone.
	 */
	private String getCertId(X500Principal issuer,BigInteger sn)
		throws NoSuchAlgorithmException
	{
		MessageDigest hasher = MessageDigest.getInstance("SHA1");
		byte[] hash = hasher.digest((
			"Issuer:" + issuer.toString() +
			"SerialNumber:" + sn.toString()).getBytes());
		return "CERT:" + ByteBuffer.toHex(hash);
	}
	protected void importCertificate(X509Certificate cer) 
		throws TokenException, IllegalArgumentException, CertificateEncodingException, NoSuchAlgorithmException 
	{
		String alias = getCertId(cer);
		token.store( alias,cer,true);
	}
	/**
	 * The private key itself is not needed; its alias is rebuilt from the public key, the same way
	 * importKeys built it.
	 */
	public void deletePrivateKey(PublicKey publ) 
		throws TokenException, IllegalArgumentException
	{
		String alias = "PRVK:" + ByteBuffer.toHex(token.calculateKeyId(publ));
		token.removeKey(alias);
	}
	protected void deletePublicKey(PublicKey publ)   		
		throws TokenException, IllegalArgumentException
	{
		String alias = "PUBK:" + ByteBuffer.toHex(token.calculateKeyId(publ));
		token.removeKey(alias);
	}
	protected void deleteCertificate(Certificate cer)   		
		throws TokenException, IllegalArgumentException, CertificateEncodingException, NoSuchAlgorithmException
	{
		// The cast means only X509 certificates can be removed; any other Certificate type raises
		// ClassCastException, which the wrapping in deleteCertPackage reports as a certificate
		// delete error.
		String alias = getCertId((X509Certificate)cer);
		token.removeCertificate(alias,true);
	}
	/**
	 * Collects every certificate whose profile reports isCA, self-signed or not; the order follows
	 * Hashtable key enumeration, which is unspecified.
	 */
	private List getListOfRootCertificates()
		throws TokenException, CertificateException, ASN1Exception
	{
		ArrayList cers = new ArrayList();
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while(enu.hasMoreElements())
		{
			String alias = (String)enu.nextElement();
			TokenCertificateEntry entry = 
				(TokenCertificateEntry)tbl.get(alias);
			CertProfile cp = new CertProfile(entry.getCertificate());
			
			if(cp.isCA())
			{
				cers.add(new InternalCertProfile(cp,cp.getFriendlyName()));	
			}
			
		}
		return cers;
	}
	/**
	 * Non-CA certificates count as user certificates only when a private key for their public key
	 * is on the token; a key lookup that throws is swallowed and the certificate is left out
	 * rather than failing the listing.
	 */
	private List getListOfInternalCertificates()
		throws TokenException, CertificateException, ASN1Exception
	{
		ArrayList cers = new ArrayList();
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while(enu.hasMoreElements())
		{
			String alias = (String)enu.nextElement();
			TokenCertificateEntry entry = 
				(TokenCertificateEntry)tbl.get(alias);
			Certificate cert = entry.getCertificate();
			CertProfile cp = new CertProfile(cert);
			if(!cp.isCA())
			{
				try
				{
					PrivateKey pk = getPrivateKey(cert);
					if(pk!=null)
					{
						cers.add(new InternalCertProfile(cp,cp.getFriendlyName()));	
					}	
				}
				catch(Exception e)
				{}
			}
		}
		return cers;
	}
	/**
	 * Returns every certificate on the token, CA or not, with no key check.
	 */
	private List getListOfTrustedCertificates()
		throws TokenException, CertificateException, ASN1Exception
	{
		ArrayList cers = new ArrayList();
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while(enu.hasMoreElements())
		{
			String alias = (String)enu.nextElement();
			TokenCertificateEntry entry = 
				(TokenCertificateEntry)tbl.get(alias);
			Certificate cert = entry.getCertificate();
			CertProfile cp = new CertProfile(cert);			
			cers.add(new InternalCertProfile(cp,cp.getFriendlyName()));
		}
		return cers;
	}
	/**
	 * The mirror of the user list: non-CA certificates with no private key. A failing key lookup
	 * is treated as "no key", so a certificate whose lookup throws lands here and not in the user
	 * list.
	 */
	private List getListOfPoepleCertificates()
		throws TokenException, CertificateException, ASN1Exception
	{
		ArrayList cers = new ArrayList();
		Hashtable tbl = token.getCertificates();
		Enumeration enu = tbl.keys();
		while(enu.hasMoreElements())
		{
			String alias = (String)enu.nextElement();
			TokenCertificateEntry entry = (TokenCertificateEntry)tbl.get(alias);
			Certificate cert = entry.getCertificate();
			CertProfile cp = new CertProfile(cert);
			if(!cp.isCA())
			{
				PrivateKey pk = null;
				try
				{
					pk = getPrivateKey(cert);
				}
				catch(Exception e)
				{}
				if(pk==null)
				{
					cers.add(new InternalCertProfile(cp,cp.getFriendlyName()));
				}
			}
		}
		return cers;
	}

	/**
	 * Returns the first certificate whose subject equals the leaf's issuer, with no signature
	 * check; a self-signed leaf matches itself. The not-found exception thrown inside the try is
	 * caught and rewrapped too, so callers always get JSDPStoreObjectNotFoundException with the
	 * underlying message.
	 */
	private X509Certificate getIssuerCertificate(X509Certificate leaf)
		throws JSDPStoreObjectNotFoundException
	{
		try
		{
			Hashtable tbl = token.getCertificates();
			Enumeration enu = tbl.keys();
			while(enu.hasMoreElements())
			{
				String alias = (String)enu.nextElement();
				TokenCertificateEntry entry = (TokenCertificateEntry)tbl.get(alias);
				X509Certificate cert = entry.getCertificate();
				if( cert.getSubjectX500Principal().equals(
					leaf.getIssuerX500Principal()))
				{
					return cert;
				}
			}
			throw new JSDPStoreObjectNotFoundException(
				"Issuer Certificate","no certificate math with certificate");
		}
		catch(Exception e)
		{
			throw new JSDPStoreObjectNotFoundException("Issuer Certificate",e.getMessage());
		}
	}

	/**
	 * Returns null, not an exception, when no "PRVK:" alias for the certificate's public key
	 * exists, since Hashtable.get gives null for a missing key; the listing methods rely on that
	 * null test. Only token errors are wrapped.
	 */
	protected PrivateKey getPrivateKey(Certificate cer)
		throws SecureStoreFindingFailException
	{
		try
		{
			String keyAlias = "PRVK:" + 
				ByteBuffer.toHex(token.calculateKeyId(cer.getPublicKey()));
			Hashtable tbl = token.getKeys();
			return (PrivateKey)tbl.get(keyAlias);
		}
		catch(Exception e)
		{
			throw new SecureStoreFindingFailException(
				providerName.getProviderInstance(),
				"Private Key",e.getMessage());
		}
	}
	public PFXOperation getPKCS12Device()
		throws SecureStoreException
	{
		try
		{
			return new JSDPPFXDriver();
		}
		catch (Exception e)
		{
			throw new SecureStoreException(e.toString());
		}
	}
	public void importPrivateKey(byte[] stream, String algo)
		throws SecureStoreException, SecureStoreSoftException
	{
		throw new SecureStoreSoftException(
			"Import PrivateKey from byte array not implemented .");
	}
	/**
	 * Any failure, including TokenException from the token, is reported as a SecureStoreException
	 * carrying the cause's text.
	 */
	public void importKeyPair(KeyPair keys)
		throws SecureStoreException, SecureStoreSoftException
	{
		try
		{
			importKeys(keys.getPrivate(),keys.getPublic());
		}
		catch (Exception e)
		{
			throw new SecureStoreException(
				"Error while import privatekey to key store, "+e.toString());
		}
	}
	
	/**
	 * CERTIFICATE and P7 packages both end in per-certificate imports, while P12 also imports
	 * keys; any other type is rejected with its name.
	 */
	public void importCertPackage(CertPackage certPackage)
		throws CertPackageException, CertPackageTypeNotSupportException
	{
		if (certPackage.getType().is(CertPackageType.CERTIFICATE))
		{
			importCertProfile(certPackage);
		}
		else if (certPackage.getType().is(CertPackageType.P7))
		{
			importCertChain(certPackage);
		}
		else if (certPackage.getType().is(CertPackageType.P12))
		{
			importPFXProfile(certPackage);
		}
		else
		{
			throw new CertPackageTypeNotSupportException(
				certPackage.getType().getName());
		}
	}
	protected void importCertChain(CertPackage certChain)
		throws CertChainException
	{
		try
		{
			X509Certificate[] cers = certChain.getX509Certs();
			for (int i = 0; i < cers.length; i++)
			{
				importCertificate(cers[i]);
			}
		}
		catch (Exception e)
		{
			throw new CertChainException(e.toString());
		}
	}
	/**
	 * Works in two passes: it first splits the package content into private keys and certificates,
	 * ignoring any other entries. It then stores each key under the public key of the certificate
	 * that Utils.findCertOwner matches to it, and only after that stores all certificates.
	 */
	protected void importPFXProfile(CertPackage pfxProfile)
		throws CertPackageException
	{
		X509Certificate xcer;
		Iterator contents = pfxProfile.getContent();
		try
		{
			ArrayList prvs = new ArrayList();
			ArrayList cers = new ArrayList();
			while (contents.hasNext())
			{
				Object entry = contents.next();
				if (entry instanceof PrivateKey)
				{
					prvs.add(entry);
				}
				if (entry instanceof Certificate)
				{
					cers.add((X509Certificate)entry);
				}
			}
			//Find keyowner
			X509Certificate[] xcers = new X509Certificate[cers.size()];
			for (int i = 0; i < cers.size(); i++)
			{
				xcers[i] = (X509Certificate)cers.get(i);
			}
			// Keys are imported before any certificate, so if one key fails, no certificates are
			// stored, but keys already stored stay on the token.
			for (int i = 0; i < prvs.size(); i++)
			{
				PrivateKey priv = (PrivateKey)prvs.get(i);
				xcer = Utils.findCertOwner(priv, xcers);
				importKeys(priv,xcer.getPublicKey());
			}
			for (int i = 0; i < xcers.length; i++)
			{
				importCertificate(xcers[i]);
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new PFXProfileException(
				"Error while match certificate to private key, "+e.getMessage());
		}
		catch (SignatureException e)
		{
			throw new PFXProfileException(
				"Error while match certificate to private key, "+e.getMessage());
		}
		catch (InvalidKeyException e)
		{
			throw new PFXProfileException(
				"Error while match certificate to private key, "+e.getMessage());
		}
		catch (TokenException e)
		{
			throw new  PFXProfileException(
				"Error while import private key entry, "+JSDPErrorMessage.getErrorMessage(e));
		}
		catch (IllegalArgumentException e)
		{
			throw new  PFXProfileException(
				"Error while import private key entry, "+e.toString());
		}
		catch (CertificateEncodingException e)
		{
			throw new  PFXProfileException(
				"Error while import cert entry, "+e.getMessage());
		}
	}
	protected void importCertProfile(CertPackage certFile)
		throws CertProfileException
	{
		X509Certificate[] cers = certFile.getX509Certs();
		try
		{
			for (int i = 0; i < cers.length; i++)
			{
				importCertificate(cers[i]);
			}
		}
		catch (Exception e)
		{
			throw new CertProfileException(
				"Error while import cert profile, "+e.getMessage());
		}
	}
	/**
	 * Builds a two-element chain [issuer, leaf] using a single subject-name match; deeper chains
	 * are not walked. The issuer lookup runs outside the try, so its not-found exception
	 * propagates as thrown, not as the chain-build message.
	 */
	public CertChain getCertChain(CertProfile leaf) throws SecureStoreException
	{
		X509Certificate leafCer = leaf.getX509Cert();
		X509Certificate rootCer = getIssuerCertificate(leafCer);
		try
		{
			CertChain chain = new CertChain();
			chain.addCert(new X509Certificate[]{rootCer,leafCer});
			return chain;
		}
		catch (Exception e)
		{
			throw new SecureStoreException(
				"Error while build certificate chain, "+e.toString());
		}
	}
	/**
	 * Puts the two certificates in root-then-leaf order without checking that root actually issued
	 * leaf.
	 */
	public CertChain getCertChain(CertProfile root,CertProfile leaf) throws SecureStoreException
	{
		try
		{
			CertChain chain = new CertChain();
			chain.addCert(new X509Certificate[]{root.getX509Cert(),
					leaf.getX509Cert()});
			return chain;
		}
		catch (Exception e)
		{
			throw new SecureStoreException(
				"Error on Certificate Chain build as miner message:"+e.toString());
		}
	}
	/**
	 * The chain is built before the key is fetched, so a missing issuer fails before any PKCS#12
	 * work. The key and chain are then packed into a PFXProfile backed by a new JSDPPFXDriver and
	 * protected by pin.
	 */
	public PFXProfile getPFX(CertProfile cer,PinCode pin) throws SecureStoreException
	{
		CertChain chain = getCertChain(cer);
		try
		{
			PrivateKey priv = getPrivateKey(cer);
			PFXProfile pfx = new PFXProfile(getPKCS12Device(),pin);
			pfx.addKeyEntry(priv,chain);
			return pfx;
		}
		catch (Exception e)
		{
			throw new SecureStoreException(
				"Error build PFXprofile, "+e.getMessage());
		}
	}
	
	public PrivateKey getPrivateKey(CertProfile cer)
		throws SecureStoreFindingFailException
	{
		return getPrivateKey(cer.getX509Cert());
	}
	public byte[] getEncryptedPrivateKey(CertProfile cer,PinCode pin)
		throws SecureStoreException
	{
		throw new SecureStoreException(
			"The operation is not support, Please archive the key to smart card only.");
	}
	
	/**
	 * Converts the store's own not-found exception into EntryNotFoundException with a fixed
	 * message; the cause's message is not carried over.
	 */
	public CertProfile getIssuerCertificate(CertProfile userCert)
		 throws CertProfileException, IOException, CertificateException, EntryNotFoundException
	{
		try
		{
			return new CertProfile(getIssuerCertificate(userCert.getX509Cert()));
		}
		catch(JSDPStoreObjectNotFoundException e)
		{
			throw new EntryNotFoundException("JSDP Issuer's Certificate ");
		}
	}
	
	/**
	 * Group names match case-insensitively: "CA Certificate" gives CA certificates, "USER
	 * Certificate" gives non-CA ones with a private key, and "TRUSTED Certificate" gives non-CA
	 * ones without. A null or unknown name throws inside the try and is rewrapped by the catch, so
	 * the message includes the group name.
	 */
	public List getCertificates(String certGroup) throws SecureStoreException
	{
		try
		{
			if("CA Certificate".equalsIgnoreCase(certGroup))
			{
				return getListOfRootCertificates();
			}
			else if("USER Certificate".equalsIgnoreCase(certGroup))
			{
				return getListOfInternalCertificates();
			}
			else if("TRUSTED Certificate".equalsIgnoreCase(certGroup))
			{
				return getListOfPoepleCertificates();
			}
			throw new SecureStoreException("Not support cert group ");
		}
		catch(Exception e)
		{
			throw new SecureStoreException(
				"Certificate group "+ certGroup +" list error, "+e.toString());
		}
	}
	/**
	 * Removes the private key, then the public key, then the certificate, each in its own try so
	 * the message says which step failed. A failure stops later steps: if public key removal
	 * fails, the private key is already gone but the certificate stays.
	 */
	public void deleteCertPackage(CertProfile certProfile) throws SecureStoreException
	{
		Certificate cer = certProfile.getX509Cert();
		try
		{
			deletePrivateKey(cer.getPublicKey());
		}
		catch(Exception e)
		{
			throw new SecureStoreException(
			"The related PrivateKey delete error,"+e.toString());
		}
		try
		{
			deletePublicKey(cer.getPublicKey());
		}
		catch(Exception e)
		{
			throw new SecureStoreException(
			"The related PublicKey delete error," + e.toString());
		}
		try
		{
			deleteCertificate(certProfile.getX509Cert());
		}
		catch(Exception e)
		{
			throw new SecureStoreException("Certificate delete error," + e.toString());
		}
	}
	/**
	 * Only the public half of the pair is used, to rebuild the private key's alias.
	 */
	public void deletePrivateKey(KeyPair keyPair) throws SecureStoreException
	{
		try
		{
			deletePrivateKey(keyPair.getPublic());
		}
		catch(Exception e)
		{
			throw new SecureStoreException("Private key delete error,"+e.toString());		
		}
	}
	public CSRGeneration getCSRGenerator() throws SecureStoreException
	{
		try
		{
			return new JSDPCSRGenerator(this);
		}
		catch(Exception e)
		{
			throw new SecureStoreException(e.toString());
		}
	}
	public KeyStore getKeyStore() throws SecureStoreException
	{
		return this.keyStore;
	}
	
	/**
	 * This is the same hex id that forms the suffix of the "PRVK:" and "PUBK:" aliases.
	 */
	public String getKeyIdentifier(Key key)
	{
		return ByteBuffer.toHex(token.calculateKeyId(key));
	}
	/**
	 * Each call builds a new operator over the same shared token.
	 */
	public CryptoOperator getCryptoOperator()
	{
		return new JSDPCryptoOperator(this.token);
	}
	public String getInfos()
	{
		JSDPTokenViewer viewer = new JSDPTokenViewer(this.token);
		return viewer.getInfo();
	}
}
