/*
 * Holds a decoded certificatePolicies extension as a SEQUENCE of PolicyInformation entries.
 * getInstance strips the outer OCTET STRING from the extension value and hands the inner bytes to
 * Template, which decodes a SEQUENCE OF PolicyInformation and rejects an empty one, so a decoded
 * instance holds at least one entry. The query methods walk pls in order and delegate to each
 * PolicyInformation: getData concatenates their dumps, getCPSURLs gathers their CPS strings into
 * URLs, and getPolicyID returns the first identifier present. Encoding writes pls unchanged.
 */
package th.co.solvero.security.pki.Certification.Extension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;

import th.co.solvero.security.pki.ASN1Exception;

/**
 * <pre>
 * CertificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 * </pre>
 */
public class CertificatePolicies implements org.mozilla.jss.asn1.ASN1Value {
    private CertificatePolicies() {
    }

    CertificatePolicies(SEQUENCE seq) {
        pls = seq;
    }

    public void add(PolicyInformation pi) {
      pls.addElement(pi);
    }

    public PolicyInformation at(int idx) {
      return (PolicyInformation)pls.elementAt(idx);
    }

    public int size() {
      return pls.size();
    }
    
    /**
     * Get certificate extension value in readable string
     * @return readable string of all certificate policies
     * @throws ASN1Exception Unexpected error
     */
    public String getData() throws ASN1Exception {
      try {
        StringWriter sw = new StringWriter();
        sw.write("\r\n");
        for (int i = 0; i < pls.size(); i++) {
          // Each entry gets a one-based header, e.g. the second policy is preceded by
          // "[2]Certificate Policy".
          sw.write(new StringBuilder("[").append(i + 1).append("]Certificate Policy\r\n").toString());
          sw.write(at(i).getData());
        }
        return sw.toString();
      } catch (Exception e) {
        throw new ASN1Exception(e.toString());
      }
    }
    
    
    /**
     * Flattens every entry's CPS strings in order, then converts each to a URL; returns null
     * instead of an empty array when none convert.
     */
    public URL[] getCPSURLs() throws InvalidBERException, URISyntaxException {
      ArrayList list = new ArrayList();
      ArrayList urls = new ArrayList();
      for(int i=0;i<pls.size();i++){
        List subList = at(i).getCPSURLs();
        for(int s=0;s<subList.size();s++){
          list.add((String) subList.get(s));
        }
      }
      for (int i = 0; i < list.size(); i++) {
        // A string that is not valid URI syntax throws URISyntaxException out of the method, while
        // one that parses but cannot become a URL (not absolute, or no handler for its protocol)
        // is skipped silently.
        URI uri = new URI((String)list.get(i));
        try {
          urls.add(uri.toURL());
        } catch (MalformedURLException | IllegalArgumentException e) {
        }
      }
      if(urls.size()>0){
        URL[] rtn = new URL[urls.size()];
        for(int r=0;r<urls.size();r++){
          rtn[r] = (URL) urls.get(r);
        }
        return rtn;
      }
      return null;
    }
    
    /**
     * Returns the first non-null policy identifier in sequence order, or null if no entry has one.
     */
    public String getPolicyID(){
      String rtn=null;
      for(int i=0;i<pls.size();i++){
        rtn = at(i).getPolicyID();
        if(rtn!=null){
          break;
        }        
      }
      return rtn;
    }
    public static CertificatePolicies getInstance(byte[] extensionValue) throws ASN1Exception {
      try {
        // The extension value arrives wrapped in an OCTET STRING, and the policy SEQUENCE is
        // decoded from its contents; any failure is rethrown as ASN1Exception carrying only the
        // message.
        OCTET_STRING otStr = (OCTET_STRING)ASN1Util.decode(OCTET_STRING.getTemplate(),extensionValue);
        ASN1Template template=new Template();
        CertificatePolicies rtn = (CertificatePolicies) template.decode(new ByteArrayInputStream(otStr.toByteArray()));
        return rtn;        
      } catch (Exception e) {
        throw new ASN1Exception(e.getMessage());
      }
    }

    public static final org.mozilla.jss.asn1.Tag TAG = SEQUENCE.TAG;

    public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException {
        pls.encode(ostream);
    }

    public void encode(org.mozilla.jss.asn1.Tag implicit, OutputStream ostream) throws IOException {
        pls.encode(implicit,ostream);
    }

    public static class Template implements ASN1Template {
        public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
            return TAG.equals(tag);
        }

        public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
            return decode(TAG,istream);
        }

        public ASN1Value decode(org.mozilla.jss.asn1.Tag implicit, InputStream istream) throws IOException, InvalidBERException {
            SEQUENCE.OF_Template seqq = new SEQUENCE.OF_Template(new PolicyInformation.Template());
            SEQUENCE seq = (SEQUENCE)seqq.decode(implicit,istream);
            // An empty sequence is rejected, matching SIZE (1..MAX).
            if(seq.size() < 1) {
                throw new InvalidBERException("PolicyInformation with zero elements, "+
                                              "an PolicyInformation must have at least one element");
            }
            return (ASN1Value) new CertificatePolicies(seq);
        }
    }

    private SEQUENCE pls;
}
