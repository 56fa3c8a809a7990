/*
 * Initializes the Mozilla JSS crypto manager over a token folder and registers PKCS#11 drivers.
 * After that, callers can log in to the internal key storage token and any present external
 * tokens, lock the token with a PIN, close the session or wipe it. build must run first, because
 * it sets manager and ksToken, which every other method uses. open and the background
 * ThreadReloadToken mark the operator open through setOpenStatus, while close and wipe log out and
 * clear that status. The crypto and store operators handed out here share the same manager and key
 * storage token.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Enumeration;

import org.mozilla.jss.CertDatabaseException;
import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.NotInitializedException;
import org.mozilla.jss.KeyDatabaseException;
import org.mozilla.jss.crypto.AlreadyInitializedException;
import org.mozilla.jss.crypto.PBEAlgorithm;
import org.mozilla.jss.crypto.PrivateKey;
import org.mozilla.jss.crypto.TokenException;
import org.mozilla.jss.crypto.X509Certificate;
import org.mozilla.jss.pkcs11.PK11Module;
import org.mozilla.jss.pkcs11.PK11Store;
import org.mozilla.jss.pkcs11.PK11Token;
import org.mozilla.jss.util.IncorrectPasswordException;
import org.mozilla.jss.util.NullPasswordCallback;
import org.mozilla.jss.util.Password;
import org.mozilla.jss.util.PasswordCallback;

import th.co.solvero.security.pki.Engine.HSMDriver;
import th.co.solvero.security.pki.Engine.SecureModule;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.HouseKeeping.MessageBox;
import th.co.solvero.security.pki.HouseKeeping.SaveHouse;
import th.co.solvero.security.pki.Operation.TokenOperatorBuildException;
import th.co.solvero.security.pki.Operation.TokenOperatorLockException;
import th.co.solvero.security.pki.Operation.TokenOperatorOpenException;
import th.co.solvero.security.pki.Operation.TokenOperatorOperationFailException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.utils.monitor.OperationMonitor;
import th.co.solvero.security.utils.monitor.ProgressionEvent;
import th.co.solvero.security.utils.monitor.ProgressionWorker;

/**
 * <p>Title: OGA Cyber Secure System</p>
 * *
 * <p>Description: This component give facility to operate user token module and plug-in
 * reusable for JSS engine. It can provide some operation that diffrent with other
 * provider, as lock/unlock token module, select token for user authentication.</p> *
 * 
 * 
 */
public class JSSTokenOperator extends TokenOperator
{
  private SecureProviderName providerName = SecureProviderName.MOZILLA_JSS;
  private CryptoManager manager;
  private PK11Token ksToken; // Default token for use
  private PK11Store ksStore; // cert and key store
  private boolean builded = false;
  private java.security.cert.CertificateFactory certFactory;
  private KeyStore keyStore;
  private PBEAlgorithm PKCS8EncryptAlgorithm = PBEAlgorithm.PBE_MD5_DES_CBC;
  private String PRNGAlgorithmName = "pkcs11prng";

  public JSSTokenOperator(SecureModule secureModule)
  {
    super(secureModule);
  }

  /**
   * Works in three stages: first it tries direct driver registration, then it initializes the
   * CryptoManager on the token folder, and last it obtains the manager, password callback, X.509
   * factory and internal key storage token. Failures in initialization, the databases or the
   * manager lookup are rethrown as TokenOperatorBuildException.
   */
  public void build(java.io.File folder) throws TokenOperatorBuildException
  {
    SaveHouse.TraceInfo("Start PKCS#11 Device initial in " + folder.getPath() + ".");
    super.build(folder);
    boolean reqInstall = true;

    File fcert = new File(getTokenFolder().getPath() + SaveHouse.FS + "cert8.db");
    // Direct registration is tried only on Windows for a folder with no cert8.db. For example, a
    // fresh folder on Linux leaves newMode false and reqInstall true, so drivers are registered
    // after initialization instead.
    boolean newMode = !fcert.exists() && SaveHouse.isWin32();
    if (newMode)
    {
      try
      {
        NSSTokenRegister.initNewRoom(getTokenFolder());
        // If at least one driver is added here, the later registration and its restart warning are
        // skipped. Any exception falls through with reqInstall still true.
        int c = NSSTokenRegister.addPkcs11Drivers(getTokenFolder());
        if (c > 0)
                reqInstall = false;
      }
      catch (Exception xx)
      {
                SaveHouse.TraceInfo("New directly room initialization fail, system will create by java interface and system require to restart for external token connection.");
      }
    }

    try
    {
        
        // Must come before getInstance below, which otherwise throws NotInitializedException.
        CryptoManager.initialize(getTokenFolder().getPath());
      if (reqInstall)
      {
        try
        {
          // A positive count triggers a warning that the new devices work only after a restart. A
          // registration failure is only traced.
          int count = NSSTokenRegister.addPkcs11Drivers(getTokenFolder());
          if (count > 0)
          {
            MessageBox msg = new MessageBox();
            msg.showWarningDialog("Warning", "System just added new PKCS#11 Device, which can be worked after restart. ");
          }
        }
        catch (TokenDriverRegisterFailException xx)
        {
                    SaveHouse.TraceInfo("There are error while register tokens, " + xx.getMessage());
        }
      }
     
    }
    catch (AlreadyInitializedException ae)
    {
            SaveHouse.TraceInfo("The crypto manager was already used by other, system be joined with the existing instance, error message " + ae.toString());
    }
    catch (GeneralSecurityException ser)
    {
      throw new TokenOperatorBuildException(getSecureProvider(), ser.getMessage());
    }
    catch (CertDatabaseException ce)
    {
       throw new TokenOperatorBuildException(getSecureProvider(), ce.getMessage());
    }
    catch (KeyDatabaseException ke)
    {
       throw new TokenOperatorBuildException(getSecureProvider(), ke.getMessage());
    }
    try
    {
      manager = CryptoManager.getInstance();
     // The interactive PIN callback is installed only on Windows; on other platforms the manager
     // keeps its current callback.
     if(SaveHouse.isWin32()) manager.setPasswordCallback(new JSSPasswordCallback("Token PIN Authentication","Token PIN Authentication"));
    }
    catch (NotInitializedException ne)
    {
      throw new TokenOperatorBuildException(getSecureProvider(), ne.getMessage());
    }
    try
    {
      certFactory = java.security.cert.CertificateFactory.getInstance("X.509");
    }
    catch (java.security.cert.CertificateException ce)
    {
      throw new TokenOperatorBuildException(getSecureProvider(), ce.getMessage());
    }
    // lock, open, close, wipe and isSafe all work on this internal key storage token, so they
    // depend on build having completed.
    ksToken = (PK11Token) manager.getInternalKeyStorageToken();
    SaveHouse.TraceInfo("Finish PKCS#11 Device initial.");
  } 
  
  /**
   * Accepts any object but acts only on a JSS PasswordCallback, and then only on Windows. Other
   * objects are ignored without error.
   */
  public void setPasswordCalledBack(Object pCalledBack) throws TokenOperatorOperationFailException{
    if (pCalledBack instanceof org.mozilla.jss.util.PasswordCallback)
    {
      try
      {
        manager = CryptoManager.getInstance();
        if(SaveHouse.isWin32()) manager.setPasswordCallback((PasswordCallback) pCalledBack);
      }
      catch (NotInitializedException ne)
      {
        throw new TokenOperatorOperationFailException(getSecureProvider(), ne.getMessage());
      }
    }
  }

  /**
   * Passes the same PIN as both the current and the new value. An initialized token therefore
   * keeps its PIN, and an uninitialized one receives it in both initPassword arguments.
   */
  public void lock(PinCode pin) throws TokenOperatorLockException
  {
    PinCode oldPin = new PinCode(new char[1]);
    lock(pin, pin);
  }

  public void lock(PinCode pin, PinCode setPin) throws TokenOperatorLockException
  {
    Password oldPin = new Password(pin.getPassword());
    Password newPin = new Password(setPin.getPassword());
    // A token that is not present fails here, before any password call.
    if (!ksToken.isPresent())
    {
      throw new TokenOperatorLockException(getSecureProvider(), "Key Store Token Invisible ");
    }
    try
    {
      // An initialized token has its PIN changed from pin to setPin; otherwise initPassword sets
      // the token up. Any failure, such as a wrong current PIN, is wrapped in
      // TokenOperatorLockException.
      if (ksToken.passwordIsInitialized())
      {
        ksToken.changePassword(oldPin, newPin);
      }
      else
      {
        ksToken.initPassword(oldPin, newPin);
      }
    }
    catch (Exception tex)
    {
      throw new TokenOperatorLockException(getSecureProvider(), tex.toString());
    }
    return;
  }

  /**
   * Returns true only when the internal token has a password set. Any exception during the check
   * counts as false.
   */
  public boolean isSafe()
  {
    try
    {
      return ksToken.passwordIsInitialized();
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /***
   * This will open token and login, then User can user this token to create the
   * new PRIVATE/PUBLIC KEY and CRL etc.*
   */
  public void open(PinCode usePin) throws TokenOperatorOpenException
  {   
    SaveHouse.TraceInfo("Start Internal PKCS#11 Device authentication.");
    // A null PinCode still produces a Password for the internal token, but then the external token
    // logins below are skipped.
    Password pin = usePin==null?new Password(new char[1]):new Password(usePin.getPassword());
    if (!ksToken.isPresent())
    {
      throw new TokenOperatorOpenException(getSecureProvider(), " Soft PKCS11Token is invisible ");
    }
    
    try
    {
      // Logging out first forces the login below to check the supplied PIN instead of reusing an
      // existing session.
      if (ksToken.isLoggedIn())
        ksToken.logout();
      // With no password initialized, the token is used without logging in and only a warning is
      // traced.
      if (ksToken.passwordIsInitialized())
      {
        ksToken.login(pin);
        if (!ksToken.isLoggedIn())
          throw new TokenOperatorOpenException(getSecureProvider(), " Can not open Soft PKCS11Token.");
      }
      else
      {
              SaveHouse.TraceInfo("Warning privacy room open in unsafe mode !");
      }

      if (usePin != null) 
      {
          Enumeration<PK11Token> enum2 = (Enumeration) manager.getExternalTokens();
          while (enum2.hasMoreElements()) {
              PK11Token ntoken = enum2.nextElement();
              PinCode upin=usePin;
              // When an HSMDriver is registered under the token's name, the PIN that driver
              // derives from the user PIN replaces the user PIN for that token.
              HSMDriver drv=HSMDriver.getInstance(ntoken.getName());
              if(drv!=null)upin=new PinCode(drv.getPin(usePin.getPassword()));
              // login mode 0: log in once
              if (ntoken.isPresent() && (ntoken.getLoginMode() == 0)) {
                  // A login is attempted only for a present, one-time-mode token that is not yet
                  // logged in. A wrong PIN is swallowed so that one external token cannot stop the
                  // open.
                  if (!ntoken.isLoggedIn()) {
                      try {
                      
                          ntoken.login(new Password(upin.getPassword()));
                      } catch (IncorrectPasswordException ie) {
                      }
                  }
              }
          }
      } 
      // Reached only when the internal token login succeeded or was skipped, however the external
      // logins went.
      setOpenStatus(true);
    }
    catch (TokenException tx)
    {
      throw new TokenOperatorOpenException(getSecureProvider(), tx.toString());
    }
    catch (PK11Token.NotInitializedException we)
    {
      throw new TokenOperatorOpenException(getSecureProvider(), "Internal key token was not initialized, " + we.getMessage());
    }

    catch (IncorrectPasswordException ie)
    {
      throw new TokenOperatorOpenException(getSecureProvider(), "Password not correct " +
                                           ie.getMessage());
    }
    SaveHouse.TraceInfo("Finish Internal PKCS#11 Device authentication.");
  }

  
  /**
   * Reload tokens
   */
  public void reloadTokens() {
      // The reload runs on a new thread, so this returns immediately. Progress and the final open
      // status come from ThreadReloadToken.
      Thread th=new Thread(new ThreadReloadToken());
      th.start();
  }
  
  /**
   * 
   * @param agent
   * @param usePin
   * @throws th.co.solvero.security.pki.Operation.TokenOperatorOpenException
   */
  public void open(AgentProfile agent,PinCode usePin) throws TokenOperatorOpenException{
    // The agent profile is not used; this behaves exactly like open(usePin).
    open(usePin);
      
  }
  /***
   * This will log out the key store token, and clear current session*
   */
  public void close() throws TokenOperatorOperationFailException
  {
    try
    {
      if (ksToken.isLoggedIn())
        ksToken.logout();
      
        // Replaces the PIN callback with JSS's NullPasswordCallback on every platform. No
        // interactive callback is in place until setPasswordCalledBack or build installs one
        // again.
        manager.setPasswordCallback(new NullPasswordCallback());
      
      setOpenStatus(false);
    }
    catch (Exception tex)
    {
      throw new TokenOperatorOperationFailException(getSecureProvider(), "Close fail " +
                                                    tex.toString());
    }

  }

  /***
   * This method will remove all personal key, personal certificate and CA
   * certificate in the current token.* * *
   */
  public void wipe() throws TokenOperatorOperationFailException
  {
    SaveHouse.TraceInfo("Start to wipe secret store ...");
    try
    {
     // Deletes user certificates first, then private keys, then CA certificates, all through the
     // internal token's store.
     ksStore = (PK11Store) ksToken.getCryptoStore();
      X509Certificate[] cert = ksStore.getCertificates();
      for (int i = 0; i < cert.length; i++)
        ksStore.deleteCert(cert[i]);
      SaveHouse.TraceInfo("Remove all private key entries.");
      PrivateKey[] prvs = ksStore.getPrivateKeys();
      for (int i = 0; i < prvs.length; i++)
        ksStore.deletePrivateKey(prvs[i]);
     
      SaveHouse.TraceInfo("Remove all certificate entries.");
      X509Certificate[] caCers = manager.getCACerts();
      for (int i = 0; i < caCers.length; i++)
        ksStore.deleteCert(caCers[i]);
      // Closing happens while the manager is still usable; after shutdown, the repository files
      // are removed.
      if (isOpened())
      {
              SaveHouse.TraceInfo("Close cert store.");
        close();
      }
      manager.shutdown();
      SaveHouse.TraceInfo("Delete repositories.");

      // Deletes only the direct entries of the token folder, then the folder itself. If listFiles
      // returns null, the resulting exception is wrapped in TokenOperatorOperationFailException
      // like any other failure.
      File folder = getTokenFolder();
      File[] fs = folder.listFiles();
      for (int i = 0; i < fs.length; i++)
      {
              SaveHouse.TraceInfo("File " + fs[i].getName());
        fs[i].delete();
      }
      folder.delete();
    }
    catch (Exception tex)
    {
      throw new TokenOperatorOperationFailException(getSecureProvider(), tex.toString());
    }
    SaveHouse.TraceInfo("Finish wipe secret store ...");
  }

  public String about()
  {
    String about= super.about();
    // Appends the viewer's report on tokens, modules and algorithms to the base description,
    // separated by CRLF.
    JSSTokenViewer viewer=new JSSTokenViewer(manager,ksToken);
    return (about+"\r\n"+viewer.about());
       
  }

  public CryptoOperator getCeryptoOperator()
  {
    return new JSSCryptoOperator(manager);
  }

  public SecureStoreOperator getStoreOperator()
  {
    return new JSSStoreOperator(manager,this.ksToken);
  }
  
  /**
   * Background job that reloads module tokens and then logs in to external tokens, reporting each
   * step to an OperationMonitor.
   */
  class ThreadReloadToken implements Runnable,ProgressionWorker{
      private OperationMonitor mon=new OperationMonitor("Token Scanner");
      private int state=0;
      private String operation="";
      private int cnt=0;
      ThreadReloadToken(){
          // Counts modules plus external tokens to size the monitor; for example, two modules and
          // one token give a length of 3. This local cnt shadows the field, so the field starts at
          // 0 in run().
          int cnt=0;
          Enumeration<PK11Module> enum1=manager.getModules();
          while(enum1.hasMoreElements()){
              enum1.nextElement();
              cnt++;
          }
          Enumeration<PK11Token> enum2=(Enumeration) manager.getExternalTokens();
          while(enum2.hasMoreElements()){
              enum2.nextElement();
              cnt++;
          }
          mon.setLength(0, cnt);
          mon.addActionListener(this);
          this.mon.progressionPerformed(new ProgressionEvent(this,0,ProgressionEvent.INIT));
          this.mon.active();
      }
              
      void sleep(){
          try{
              // Pauses one second per step so that each progress event stays visible on the
              // monitor; an interruption is ignored.
              Thread.sleep(1000);
          }catch(Exception ex){};
      }
      @Override
      public void run() {
            Enumeration<PK11Module> enum1=manager.getModules();
          while(enum1.hasMoreElements()){
            PK11Module pm=enum1.nextElement();
             // The NSS internal module is skipped; every other module reloads its tokens.
             if( ! pm.getName().equals("NSS Internal PKCS #11 Module")){
                 pm.reloadTokens();
             }
             operation="Process on module  "+pm.getName();
             this.mon.progressionPerformed(new ProgressionEvent(this,cnt,ProgressionEvent.PROCESS));
             cnt++;
             sleep();
          }
          try {
              Enumeration<PK11Token> enum2=(Enumeration) manager.getExternalTokens();
              while(enum2.hasMoreElements()){
                  PK11Token pk=enum2.nextElement();
                  // Present tokens that are not yet logged in are logged in through a new
                  // JSSPasswordCallback.
                  if(pk.isPresent() && ! pk.isLoggedIn()){
                      pk.login(new JSSPasswordCallback("PIN Authen","PIN Authen"));
                  }
                 operation="Process on token "+pk.getName();
                 this.mon.progressionPerformed(new ProgressionEvent(this,cnt,ProgressionEvent.PROCESS));
                 cnt++;
                 sleep();
              }
              // Open status is set only when every step has finished. A TokenException or a wrong
              // password ends the loop early with a DONE event, and operation holds the failure
              // text.
              setOpenStatus(true);
              operation="Done";
              this.mon.progressionPerformed(new ProgressionEvent(this,cnt,ProgressionEvent.DONE));
              return;
          } catch (TokenException ex) {
            operation="Fail "+ex.toString();
            this.mon.progressionPerformed(new ProgressionEvent(this,cnt,ProgressionEvent.DONE));
          } catch (IncorrectPasswordException ex) {
              operation="Fail "+ex.toString();
            this.mon.progressionPerformed(new ProgressionEvent(this,cnt,ProgressionEvent.DONE));
          }
      }
      
     

    @Override
    public void abortPerformed(ActionEvent e) {
        // Only posts an ABORT event with the current count; the worker thread keeps running.
        this.mon.progressionPerformed(new ProgressionEvent(this,this.cnt,ProgressionEvent.ABORT));
        
    }

    @Override
    public void stopPerformed(ActionEvent e) {
        this.mon.deactive();
    }

    @Override
    public String getOperationName() {
       // Returns the label of the latest step, which run() updates before each progress event.
       return this.operation;
    }
      
  }  
}
