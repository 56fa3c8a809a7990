/*
 * Builds plain-text reports from a JSS CryptoManager and the internal key storage token. about()
 * lists every token with its type, login mode and status, then the modules, then the tokens
 * supporting RSA and DSA key pairs. getInfos() starts from that report and adds certificates,
 * private keys and flags for each external token. Both methods read the current state on each
 * call, separating lines with CRLF and indenting with tabs.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.util.Enumeration;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.crypto.KeyPairAlgorithm;
import org.mozilla.jss.crypto.TokenException;
import org.mozilla.jss.crypto.X509Certificate;
import org.mozilla.jss.pkcs11.PK11InternalTokenCert;
import org.mozilla.jss.pkcs11.PK11Module;
import org.mozilla.jss.pkcs11.PK11PrivKey;
import org.mozilla.jss.pkcs11.PK11Token;

import th.co.solvero.security.pki.Engine.SecureProviderName;

/**
 * <p>Title: OGA Cyber Secure System</p>
 * *
 * <p>Description: This component builds text reports about the JSS tokens, modules,
 * certificates and keys.</p> *
 * 
 *
 */
public class JSSTokenViewer
{
  private SecureProviderName providerName = SecureProviderName.MOZILLA_JSS;
  


  private CryptoManager manager;
  private PK11Token storeToken;
  
  private boolean build = false;
  private String base;

  public JSSTokenViewer(CryptoManager manager,PK11Token storeToken)
  {
    this.manager=manager;
    this.storeToken=storeToken;
  }

  /**
   * Get token info 
   * @return String
   */
  public String about(){
	// The version lines are fixed text and are not read from the libraries.
	StringBuffer about=new StringBuffer("\tSecure Provider Name :"+providerName.getName());
        about.append("\r\n \tVersion detail :\r\n \t\tDBM_VERSION = N/A\r\n \t\t"+
                            " JDK_VERSION = N/A\r\n \t\t"+
                            " JSS_VERSION = JSS_4_2_BETA\r\n \t\t"+
                            " NSPR_VERSION = NSPR_4_5_RTM\r\n \t\t"+
                            " NSS_VERSION = NSS_3_11_RTM");
	about.append("\r\n \tToken list:");
	Enumeration<PK11Token> enum1=(Enumeration) manager.getAllTokens();
	while(enum1.hasMoreElements()){
		PK11Token tok=enum1.nextElement();
		about.append("\r\n \t\t name:"+tok.getName());
		about.append("\r\n \t\t\t Type:"+(tok.isInternalCryptoToken()?"Intenal":"External PKCS#11 "));
                // If a status query throws, the remaining status lines for that token are left out
                // without any note, and listing continues with the next token.
                try{
		   about.append("\r\n \t\t\t login mode:"+loginMode(tok.getLoginMode()));
		   about.append("\r\n \t\t\t Activation status:"+  (tok.isPresent()?"Active":"Not Active"));
		   about.append("\r\n \t\t\t Authentication status:"+(tok.isLoggedIn()?"Loged in":"Not yet"));
                }catch(Exception tx){
                    
                }
	}
	about.append("\r\n \tModule list:");
	Enumeration<PK11Module> enum2=manager.getModules();
	while(enum2.hasMoreElements()){
		PK11Module mod=enum2.nextElement();
		about.append("\r\n \t\t"+mod.getName());
	}
        about.append("\r\n\t Support RSA Token");
         // Lists the tokens that support RSA-family key pairs and then those that support
         // DSA-family key pairs, reusing enumRSA for both lists.
         Enumeration<PK11Token> enumRSA=(Enumeration) manager.getTokensSupportingAlgorithm(KeyPairAlgorithm.RSAFamily);
         while(enumRSA.hasMoreElements()){
             PK11Token tk=enumRSA.nextElement();
            about.append("\r\n \t\t"+tk.getName());
         }
         about.append("\r\n\t Support DSA Token");
         enumRSA=(Enumeration) manager.getTokensSupportingAlgorithm(KeyPairAlgorithm.DSAFamily);
         while(enumRSA.hasMoreElements()){
             PK11Token tk=enumRSA.nextElement();
            about.append("\r\n\t\t"+tk.getName());
         }
         return about.toString();
  }
  /**
   * Maps JSS login modes: 0 is one-time, 1 is time-out and 2 is every time. Any other value gives
   * "Not supported".
   */
  public String loginMode(int mode){
	  if(mode==2)return "Every time";
	  if(mode==0)return "One time";
	  if(mode==1)return "Time Out";
	  return "Not supported";
  }
  public String getInfos(){
	  StringBuffer info=new StringBuffer(about());
	  // Requires storeToken to be non-null; this store supplies the people's certificates and the
	  // private keys listed below.
	  org.mozilla.jss.pkcs11.PK11Store ksStore = (org.mozilla.jss.pkcs11.PK11Store)storeToken.getCryptoStore();
	  info.append("\r\n\r\nAll entries ...");
	  info.append("\r\nAll Perm Certificate in token :");
          X509Certificate[] permCerts = manager.getPermCerts();
      for (int i = 0; i < permCerts.length; i++){
         info.append("\r\n\t Cert:"+permCerts[i].getNickname());
         // Only certificates held as PK11InternalTokenCert can report their owning token. A lookup
         // failure is noted inline and listing continues.
         if(permCerts[i] instanceof PK11InternalTokenCert){
             PK11InternalTokenCert pk11Cert=(PK11InternalTokenCert)permCerts[i];
             try{
                 info.append(" Owning:"+pk11Cert.getOwningToken().getName());
             }catch(TokenException tkx){
                 info.append(" Get owning token fail .");
             }
         }
         
      }
	  info.append("\r\nAll Trusted Authority Certificates in token :");
	  X509Certificate[] caCers = manager.getCACerts();
	  for (int i = 0; i < caCers.length; i++)info.append("\r\n\t CA's Cert:"+caCers[i].getNickname());
	  info.append("\r\nAll Certificates in interenal key store token :");
	  try{
		  // Each store query has its own try block, so a failed certificate listing does not
		  // prevent the key listing from running.
		  X509Certificate[] cers=ksStore.getCertificates();
		  for(int i=0;i<cers.length;i++)info.append("\r\n\t Poeple's Cert:"+cers[i].getNickname());
		 
	  }catch(org.mozilla.jss.crypto.TokenException ex){
		  info.append("\r\n Store Token failure .");
	  }
	  info.append("\r\nAll Personal key in token :");
	  try{
	      java.security.PrivateKey[] keys=ksStore.getPrivateKeys();
	      for(int i=0;i<keys.length;i++){
                  // Each key is cast to PK11PrivKey so that its algorithm and strength can be
                  // reported.
                  PK11PrivKey pk=(PK11PrivKey)keys[i];
                  info.append("\r\n\t Algorithm:"+pk.getAlgorithm()+" Strength:"+pk.getStrength());
                  
              }
	  }catch(org.mozilla.jss.crypto.TokenException ex){
		  info.append("\r\n Store Token failure .");
	  }
	  info.append("\r\nAll Tokens Infos :");
	  Enumeration<PK11Token> tenum=(Enumeration) manager.getExternalTokens();
	  while(tenum.hasMoreElements()){
		  PK11Token tok=tenum.nextElement();
		  info.append("\r\n\t"+tok.getName()+"/ Provider:"+tok.getProvider()+"/");
		  // Prints only the flags that hold; for example, a present, writable external token that
		  // is not logged in shows "[  Active  Writable  ]". An exception leaves a partial bracket
		  // followed by the failure note.
		  try{
			  info.append("[ ");
			  info.append(tok.isLoggedIn()?"Logedin":"");
			  info.append(tok.isPresent()?" Active ":" NotActive ");
			  info.append(tok.isWritable()?" Writable ":" Readonly ");
			  info.append(tok.isInternalCryptoToken()?" InternalCryptoToken":"");
			  info.append(tok.isInternalKeyStorageToken()?" InternalKeyStoreToken":"");
			  info.append(" ]");
		  }catch(org.mozilla.jss.crypto.TokenException etk){
			  info.append(" Get token info failure .");
		  }
		  
			  
	  }
	  return info.toString();
  }
}
