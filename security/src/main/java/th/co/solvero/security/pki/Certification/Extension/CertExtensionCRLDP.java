package th.co.solvero.security.pki.Certification.Extension;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertExtension;
import th.co.solvero.security.pki.OIDs;

/**
 * This class implemented certificate extension's CRLDistributionPoint
 */
public class CertExtensionCRLDP extends CertExtension {
  /**
   * The class-level OID and critical flag are passed to the superclass, and isMe matches against
   * the same OID.
   */
  private static String OID = OIDs.ceCRLDistributionPoints;
  private static boolean critical = false;
  private List priorities = new ArrayList();
  private CRLDistributionPoints dnp;

  /**
   * Initiate with certificate extension data
   * @param bytes certificate extension value 
   * @throws ASN1Exception Unexpected error
   */
  public CertExtensionCRLDP(byte[] bytes) throws ASN1Exception {
    super(OID, critical, bytes);
    // A protocol's index in this list is its rank, and a higher index wins in getURL: HTTP 0,
    // HTTPS 1, LDAP 2, LDAPS 3.
    priorities.add("HTTP");
    priorities.add("HTTPS");
    priorities.add("LDAP");
    priorities.add("LDAPS");
    dnp = CRLDistributionPoints.getInstance(bytes);
  }
  /**
   * Get the distribution point URL whose protocol has the highest priority
   * @return URL, or null if none has a known protocol
   * @throws ASN1Exception Unexpected error
   */
  public URL getURL() throws ASN1Exception {
    try {
      // Any exception raised while reading the URLs, including one from this call, is rethrown as
      // ASN1Exception.
      URL[] urls = dnp.getURLs();
      int pointer = -1;
      int maxpoint = -1;
      if(urls!=null){
        for(int u=0;u<urls.length;u++){
          // indexOf gives -1 for a protocol not in the list, so such a URL can never beat the
          // starting maxpoint of -1.
          int point = priorities.indexOf(urls[u].getProtocol().toUpperCase());
          // The comparison is strict, so on a tie the earlier URL is kept. For example, with http,
          // ldap and http URLs, the ldap one (rank 2) is chosen.
          if(maxpoint<point){
            maxpoint = point;
            pointer = u;
          }
        }
      }
      // Returns null when there are no URLs or none has a listed protocol.
      return pointer>-1?urls[pointer]:null;
    } catch (Exception e) {
      throw new ASN1Exception(e.toString());
    }
  }
  /**
   * Compare object
   * @param oid Object identification
   * @return Same or not
   */
  public static boolean isMe(String oid){
    return OID.equals(oid);
  }
  public String getData() throws ASN1Exception {
    return dnp.getData();
  }
}
