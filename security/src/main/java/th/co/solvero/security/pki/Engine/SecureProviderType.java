/*
 * Defines a fixed set of named provider roles as shared instances and maps role names onto them.
 * getInstance matches a name ignoring case and falls back to DEFAULT, so callers get one of the
 * six instances and never null. Instances are compared by name through is, not by reference.
 */
package th.co.solvero.security.pki.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 *   For detect the type of secure provider in JCE.
 */
public class SecureProviderType {

  private String name    = "";

  // default types
  public static String DEFAULT_MANAGER =  "DEFAULT";
  public static String KEY_MANAGER =  "KeyManager";
  public static String CERT_MANAGER = "CertificateManager";
  public static String STORE_MANAGER =    "StorageManager";
  public static String CRYPTO_MANAGER =   "CryptoGraphicsManager";
  public static String TRANSPORT_MANAGER =   "TransportManager";
  
  /**
   * These read the String constants above, which are not final and so are assigned in textual
   * order; moving these lines before them would give every instance a null name.
   */
  public static SecureProviderType DEFAULT =  new SecureProviderType(DEFAULT_MANAGER);
  public static SecureProviderType KEY = new SecureProviderType(KEY_MANAGER);
  public static SecureProviderType CERT = new SecureProviderType(CERT_MANAGER);
  public static SecureProviderType STORE = new SecureProviderType(STORE_MANAGER);
  public static SecureProviderType CRYPTO = new SecureProviderType(CRYPTO_MANAGER);
  public static SecureProviderType TRANSPORT = new SecureProviderType(TRANSPORT_MANAGER);
 
  /**
   *  Default Protected construct for creating the instance in this level.
   */
  protected SecureProviderType(String cname) {
     name = cname;
  }

  /**
   *  Return the instance of SecureProviderType corresponding to inned name
   */
  public static SecureProviderType getInstance(String pname) {
    // A null or unrecognised name, such as "Trans", fails every test here and yields DEFAULT.
    if (KEY_MANAGER.equalsIgnoreCase(pname)) return KEY;
    else if (CERT_MANAGER.equalsIgnoreCase(pname)) return CERT;
    else if (STORE_MANAGER.equalsIgnoreCase(pname)) return STORE;
    else if (CRYPTO_MANAGER.equalsIgnoreCase(pname)) return CRYPTO;
    else if (TRANSPORT_MANAGER.equalsIgnoreCase(pname)) return TRANSPORT;
    else return DEFAULT;
  }
  
  /**
   *  for compare this name with main SecureProviderType
   */
  public boolean is(SecureProviderType type) {
    return this.getName().equalsIgnoreCase(type.getName());
  }

  /**
   *  return name of SecureProviderType
   */
  public String getName() { return name; }

  public static String[] getAllTypeName() {
   // Lists four roles and leaves out TRANSPORT and DEFAULT; getList below holds a different set.
   return new String[] {KEY.getName(), CERT.getName(), STORE.getName(), CRYPTO.getName()};
  } 

  public static List getList() {
    ArrayList list = new ArrayList();
    list.add(STORE);
    list.add(CRYPTO);
    list.add(TRANSPORT);
    list.add(DEFAULT);

    return list;
  }
}
