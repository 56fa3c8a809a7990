/*
 * Wraps the certificate policies extension: the constructor passes the OID, a non-critical flag
 * and the raw value to CertExtension, then decodes the value once through
 * CertificatePolicies.getInstance into cpl, which every getter reads. getURL ranks the policy
 * qualifier URLs by protocol, getPolicyID gives the first policy identifier found, and getData
 * gives the readable dump, with lookup failures rethrown as ASN1Exception.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertExtension;
import th.co.solvero.security.pki.OIDs;

/**
 * This class implemented certificate extension's CertPolicies
 */
public class CertExtensionCertPolicies  extends CertExtension {
  private static String OID = OIDs.ceCertificatePolicies;
  private static boolean critical = false;
  private List priorities = new ArrayList();
  private CertificatePolicies cpl;

  /**
   * Initiate with certificate extension data
   * @param bytes certificate extension value 
   * @throws ASN1Exception Unexpected error
   */

  public CertExtensionCertPolicies(byte[] bytes) throws ASN1Exception {
    super(OID, critical, bytes);
    // List order is the rank: indexOf gives HTTP 0, HTTPS 1, LDAP 2 and LDAPS 3, and getURL keeps
    // the highest index.
    priorities.add("HTTP");
    priorities.add("HTTPS");
    priorities.add("LDAP");
    priorities.add("LDAPS");
    cpl = CertificatePolicies.getInstance(bytes);
  }
  /**
   * Compare object
   * @param oid Object identification
   * @return Same or not
   */  
  public static boolean isMe(String oid){
    return OID.equals(oid);
  }
  public URL getURL() throws ASN1Exception{
    try {
      URL[] urls = cpl.getCPSURLs();
      int pointer = -1;
      int maxpoint = -1;
      if(urls!=null){
        for(int u=0;u<urls.length;u++){
          int point = priorities.indexOf(urls[u].getProtocol().toUpperCase());
          if(maxpoint<point){
            maxpoint = point;
            pointer = u;
          }
        }
      }
      return pointer>-1?urls[pointer]:null;
    } catch (Exception e) {
      throw new ASN1Exception(e.toString());
    }
  }
  public String getPolicyID() throws ASN1Exception{
    try {
      return cpl.getPolicyID();
    } catch (Exception e) {
      throw new ASN1Exception(e.toString());
    }    
  }
  public String getData() throws ASN1Exception{
    return cpl.getData();
  }
}
