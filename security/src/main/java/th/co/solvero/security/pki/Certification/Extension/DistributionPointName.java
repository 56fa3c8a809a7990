/*
 * Holds the DistributionPointName CHOICE as a single ASN1Value, which after decoding is either
 * GeneralNames (fullName, tag [0]) or an RDN (nameRelativeToCRLIssuer, tag [1]). Template decodes
 * the CHOICE and records which tag was read, so getTag and encode reproduce the same alternative.
 * getData turns the held value into readable lines, and getURLs turns it into a list of strings:
 * the full name's URLs, or a single string built from the RDN.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.util.Assert;

/**
 * <pre>
 * DistributionPointName ::= CHOICE {
 *      fullName                [0]     GeneralNames,
 *      nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 * </pre>
 */
public class DistributionPointName implements org.mozilla.jss.asn1.ASN1Value {
    /**
     * The chosen alternative; its runtime type decides how getData and getURLs read it.
     */
    private ASN1Value dn;
    /** The [0] or [1] tag chosen when decoded; null when built directly. */
    private org.mozilla.jss.asn1.Tag tag;
    protected DistributionPointName(ASN1Value dn) {
        this.dn=dn;
    }
    protected DistributionPointName(GeneralName gn) {
        dn=gn;
    }
    protected DistributionPointName(org.mozilla.jss.pkix.primitive.RDN rdn) {
        dn=rdn;
    }
    protected DistributionPointName(String fullName) throws java.io.CharConversionException{
        dn = new org.mozilla.jss.asn1.IA5String(fullName);
    }
    public String getData() throws InvalidBERException, URISyntaxException {
      String rtn = "";
      if(dn instanceof GeneralNames){
        rtn = "Full Name:\r\n"+((GeneralNames) dn).getData();
      }else if(dn instanceof org.mozilla.jss.pkix.primitive.RDN){
          // Each attribute is written as OID=value on its own line, with the value's raw content
          // bytes decoded in the platform default charset.
          rtn="Reletived Distinguished Name:\r\n";
          org.mozilla.jss.pkix.primitive.RDN rdn = (org.mozilla.jss.pkix.primitive.RDN) dn;
          for(int i=0;i<rdn.size();i++){
            org.mozilla.jss.pkix.primitive.AVA avs = rdn.at(i);
            rtn+=avs.getOID().toString()+"="+new String(avs.getValue().getContents())+"\r\n";
          }
      }else{
        // Any other held value is treated as ANY and its content bytes are returned as text.
        rtn=new String(((org.mozilla.jss.asn1.ANY)dn).getContents());
      }
      return rtn;
    }
    public List getURLs() throws InvalidBERException, URISyntaxException {
      if(dn instanceof GeneralNames) return ((GeneralNames) dn).getURLs();
      String rdns = "";
      // Whatever is not GeneralNames is read as an RDN here.
      org.mozilla.jss.pkix.primitive.RDN rdn = (org.mozilla.jss.pkix.primitive.RDN) dn;
      for(int i=0;i<rdn.size();i++){
        org.mozilla.jss.pkix.primitive.AVA avs = rdn.at(i);
        if(i>0) rdns = rdns+", ";
        // Attributes are joined with ", " into one string, e.g. two AVAs give "OID1=x, OID2=y",
        // and the returned list holds just that string.
        rdns+=avs.getOID().toString()+"="+new String(avs.getValue().getContents());
      }
      ArrayList list = new ArrayList();
      list.add(rdns);
      return list;
    }
    /**
     * The tag is the [0] or [1] chosen when decoded, so encoding keeps it; otherwise it comes from
     * the held alternative.
     */
    public org.mozilla.jss.asn1.Tag getTag() {
        return tag != null ? tag : dn.getTag();
    }
    public void encode(OutputStream ostream) throws IOException {
        encode(getTag(),ostream);
    }

    public void encode(org.mozilla.jss.asn1.Tag implicit, OutputStream ostream) throws IOException {
        // Writes the held value under the given tag, so the no-argument encode uses the decoded
        // [0] or [1] when one was recorded.
        dn.encode(implicit,ostream);
    }
    private static final Template TEMPLATE = new Template();

    public static Template getTemplate() {
        return TEMPLATE;
    }

    /** Template for decoding DistributionPointName. */
    public static class Template implements ASN1Template {
        private CHOICE.Template cTP;
        public Template() {
            cTP = new CHOICE.Template();
            cTP.addElement(new org.mozilla.jss.asn1.Tag(0), new GeneralNames.Template());
            cTP.addElement(new org.mozilla.jss.asn1.Tag(1), new org.mozilla.jss.pkix.primitive.RDN.Template());
        }
        
        public boolean tagMatch(org.mozilla.jss.asn1.Tag tag){
          return cTP.tagMatch(tag);
        }
        public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
          CHOICE choice = (CHOICE)cTP.decode(istream);
          DistributionPointName dpn = new DistributionPointName((ASN1Value)choice.getValue());
          dpn.tag = choice.getTag();
          return dpn;
        }
        public ASN1Value decode(org.mozilla.jss.asn1.Tag implicit, InputStream istream) throws IOException, InvalidBERException {
            // The implicit tag only has to be one of the CHOICE's tags; decoding then reads the
            // actual tag from the stream.
            Assert._assert(tagMatch(implicit));
            return decode(istream);
        }
    }
}
