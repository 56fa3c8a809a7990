/*
 * Wraps the extended key usage extension: the value is decoded once by
 * ExtendedKeyUsages.getInstance, and any decoding failure is rethrown as ASN1Exception. getData
 * returns the joined purpose text from that object, and getKeyPureposes splits the same text into
 * an array.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.util.ArrayList;
import java.util.List;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertExtension;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.x.ExtendedKeyUsages;

public class CertExtensionKeyPurepose extends CertExtension {
  private static String OID = OIDs.ceExtKeyUsageSyntax;
  private static boolean critical = false;
  private List priorities = new ArrayList();
  private ExtendedKeyUsages keyPureposes;
  public CertExtensionKeyPurepose(byte[] bytes) throws ASN1Exception {
    super(OID, critical, bytes);
    try {
      keyPureposes = ExtendedKeyUsages.getInstance(bytes);
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
  }
  public static boolean isMe(String oid){
    return OID.equals(oid);
  }
  public String[] getKeyPureposes() throws ASN1Exception{
    // Splits on exactly ", ", so text without that separator yields a one-element array.
    String[] rtn = keyPureposes.getKeyPurePoses().split(", ");
    return rtn;
  }
  public String getData() throws ASN1Exception {
    return keyPureposes.getKeyPurePoses();
  }  
}
