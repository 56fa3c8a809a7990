/*
 * Names a PKI transport protocol with a short description. PKITrnsOperator compares protocols by
 * name through is to choose between multipart and inline sending.
 */
package th.co.solvero.security.pki.x;

public class PKITrnsProtocol
{
  public static PKITrnsProtocol CMP = new PKITrnsProtocol("CMP",
      "Certificate Management Protocol");
  public static PKITrnsProtocol INTERNET = new PKITrnsProtocol("INTERNET",
      "Some of internet protocols");

  private String protocolName;
  private String describ;

  public PKITrnsProtocol(String name, String describ)
  {
    this.protocolName = name;
    this.describ = describ;

  }

  public String getName()
  {
    return protocolName;
  }

  public String getDescribtion()
  {
    return describ;
  }

  public boolean is(PKITrnsProtocol tp)
  {
    // Comparison is by name only, so a new instance named "CMP" matches CMP whatever its
    // description.
    return protocolName.equals(tp.getName());
  }
}
