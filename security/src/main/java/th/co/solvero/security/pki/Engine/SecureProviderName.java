package th.co.solvero.security.pki.Engine;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import th.co.solvero.security.pki.HouseKeeping.SaveHouse;
import th.co.solvero.security.pki.Operator.MozillaJSS.JSSTokenOperator;
import th.co.solvero.security.pki.Operator.TokenOperator;
import th.co.solvero.security.pki.Operator.WSJSDP.JSDPTokenOperator;

/**
 *   For detect the name of secure provider in JCE.
 */
public class SecureProviderName {

  /**
   * Set by both constructors, so this default is never the value an instance keeps.
   */
  private String name    = "";
  private String code    = "";
  private String supportOS   = "UNIX, WINDOWS";

  // predefined secure provider names with their store code and supported operating systems
  public static SecureProviderName AJCEP = new SecureProviderName("AJCEP","AJCEP","WINDOWS");
  public static SecureProviderName MOZILLA_JSS = new SecureProviderName("Mozilla-JSS","JSS");
  public static SecureProviderName JSDP = new SecureProviderName("JSDP","JSDP");
  public static SecureProviderName SUN = new SecureProviderName("SUN","JKS");
  public static SecureProviderName SUN_JCE = new SecureProviderName("SunJCE","EJKS");
  public static SecureProviderName SUN_JSS = new SecureProviderName("SunJSSE","EJKS");

  /**
   * DEFAULT is the same object as SUN, so identity and is() both treat them as one.
   */
  public static SecureProviderName DEFAULT = SUN;
 
  /**
   *  Default Protected construct for creating the instance in this level.
   */
  protected SecureProviderName(String name, String code, String supportOS) {
    this.name = name;
    this.code = code;
    this.supportOS = supportOS;
  }

  /**
   *  Default Protected construct for creating the instance in this level.
   */
  protected SecureProviderName(String name, String code) {
    this(name, code, "UNIX, WINDOWS");
  }

  /**
   *  Return the instance of SecureProviderName corresponding to inned name
   */
  public static SecureProviderName getInstance(String pname) {
    // Lookup is a substring test against each list, so "JSS", "MOZILLA" or even "JS" map to
    // MOZILLA_JSS. The first list that matches wins. A null pname throws NullPointerException.
    if ("MOZILLA-JSS,JSS,MOZILLA".indexOf(pname.toUpperCase()) > -1) return MOZILLA_JSS;
    else if ("MSPROVIDER, ASSAMBLA, AJCEP".indexOf(pname.toUpperCase()) > -1) return AJCEP;
    else if ("WS-JSDP,WEBSENTRY,JSDP".indexOf(pname.toUpperCase()) > -1) return JSDP;
    else if ("SUN".equalsIgnoreCase(pname)) return SUN;
    else if ("SUNJCE,JCE".indexOf(pname.toUpperCase()) > -1) return SUN_JCE;
    else if ("SUNJSSE,JSSE".indexOf(pname.toUpperCase()) > -1) return SUN_JSS;
    else return DEFAULT;
  }
  
  /**
   *  for get instance of secure module
   */
  public SecureModule getSecureModule(SecureProviderType type) {
    // The same substring test as in getInstance; only JSDP names get the JSDP-specific module.
    if ("WS-JSDP,WEBSENTRY,JSDP".indexOf(name.toUpperCase()) > -1) {
      return new JSDPSecureModule(type, getProviderInstance());
    }
    else {
      return new SecureModule(type, getProviderInstance());
    }
  }

  /**
   *  for find inned name that it whether is provider name in more Java Provider
   */
  public static boolean findProviderName(String name) {
         // Case-insensitive search over the providers currently registered with
         // java.security.Security.
         Provider[] providers = Security.getProviders();
         boolean found = false;
         for (int i= 0;i<  providers.length;i++)
          if(name.equalsIgnoreCase(providers[i].getName())){
             found = true;
             break;
          }
         return found;
  }

  /**
   *  for compare this name with main SecureProviderName
   */
  public boolean is(SecureProviderName name) {
    // Compares by name only, ignoring case, so separate instances with equal names count as the
    // same provider.
    return this.getName().equalsIgnoreCase(name.getName());
  }

  /**
   *  for compare this name with java security provider's name
   */
  public boolean is(Provider provider) {
    return this.getName().equalsIgnoreCase(provider.getName());
  }

  /**
   *  return name of SecureProviderName
   */
  public String getName() { return name; }

  /**
   *  return key store code of SecureProviderName
   */
  public String getStoreName() { return code; }
  
  /**
   *  For create JCE Secure provider instance from 3rd party that value refer to 
   *  instance of this java class.
   */
  public Provider getProviderInstance() {
    // The three third-party providers are loaded by class name, and each call builds a new
    // instance. The others are looked up among registered providers and give null when not
    // installed.
    try {
       if (is(MOZILLA_JSS)) {
         return (Provider)Class.forName("org.mozilla.jss.JSSProvider").newInstance();
       }
       else if (is(JSDP)) {
        return (Provider)Class.forName("com.entegrity.jsdp.security.provider.JSDP").newInstance();
       }
       else if (is(AJCEP)) {
        return (Provider)Class.forName("se.assembla.jce.provider.ms.MSProvider").newInstance();
       }
       else if (!findProviderName(name)) return null;
       else {
         return Security.getProvider(name);
      }
    }catch (IllegalAccessException e) { throw new IllegalArgumentException("System error:can not create JCE Secure Provider,"+e.getMessage());  }
    catch (ClassNotFoundException e) {throw new IllegalArgumentException("System error:can not create JCE Secure Provider,"+e.getMessage()); }
    catch (InstantiationException e) { throw new IllegalArgumentException("System error:can not create JCE Secure Provider,"+e.getMessage()); }
  }

  /**
   *  for get all name of supporting provider on platform
   */
  public static String[] getAllName() {
    // Only the third-party providers are listed, filtered by OS. On UNIX this gives "Mozilla-JSS,
    // JSDP", which splits into two names.
    String providers = "";
    
    providers = addProvName(providers, MOZILLA_JSS);
    providers = addProvName(providers, JSDP);
    providers = addProvName(providers, AJCEP);

    if (providers.length()> 0) {
      return providers.split(", ");
    }
    // When no provider fits the OS the result is null, not an empty array.
    return null;
  }

  
  /**
   * Appends the name with a ", " separator only after the first entry, matching the split in
   * getAllName.
   */
  private static String addProvName(String names, SecureProviderName prov) {
      if (prov.isSupportOS()) {
        String sepp = names.length()> 0?", ":"";
        names += sepp + prov.getName();
      }
      return names;
  }
  
  /**
   *  check this provider support inned OS ?
   */
  public boolean isSupportOS() {
    // supportOS is tested by substring, so "UNIX, WINDOWS" supports both platforms.
    String os = "";
    if (SaveHouse.isWin32()) {
      os = "WINDOWS";
    }
    else {
      os = "UNIX";
    }
    return (supportOS.indexOf(os)> -1);
  }

  /**
   * Fixed order: the platform providers first, then the third-party ones.
   */
  public static List getList() {
    ArrayList list = new ArrayList();
    list.add(SUN);
    list.add(SUN_JCE);
    list.add(SUN_JSS);
    list.add(MOZILLA_JSS);
    list.add(JSDP);
    list.add(AJCEP);

    return list;
  } 

  /**
   * Only the JSS and JSDP providers have a TokenOperator; any other provider yields null.
   */
  public static TokenOperator getTokenOperator(SecureModule module) {

    Provider p = module.getProvider();
    TokenOperator o = null;

    if (MOZILLA_JSS.is(p)) {
      o = new JSSTokenOperator(module);
    } else if (JSDP.is(p)) {
      o = new JSDPTokenOperator(module);
    }

    return o;

  }




}
