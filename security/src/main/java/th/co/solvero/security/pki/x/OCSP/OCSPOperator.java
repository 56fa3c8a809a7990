/*
 * Builds OCSP requests for certificates, sends them to the OCSP service the trusted policy picks
 * for each certificate, and judges the answer. verify chains the steps: createRequest, the policy
 * lookup, sendRequest, then a check of the overall response status followed by each
 * per-certificate status in the decoded basic response. Signing and transport come from the
 * inherited sign and transfer calls. The policy taker is fetched once from the room at
 * construction and reused by every verify call.
 */
package th.co.solvero.security.pki.x.OCSP;

import java.io.IOException;
import java.security.cert.CertificateException;

import org.mozilla.jss.asn1.InvalidBERException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.TrustedPolicyTaker;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.DestinationDefineFailException;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.pki.x.OnlineRequestFailException;
import th.co.solvero.security.pki.x.OnlineResponseFailException;
import th.co.solvero.security.pki.x.OnlineTransportFailException;
import th.co.solvero.security.pki.x.PKITrnsPackage;
import th.co.solvero.security.pki.x.PKIXSecureOperator;
import th.co.solvero.security.pki.x.PKIXTransportFailException;
import th.co.solvero.security.pki.x.XCertID;
import th.co.solvero.security.pki.x.XRequest;
import th.co.solvero.security.pki.x.XSingleResponse;
import th.co.solvero.security.pki.x.XTBSRequest;

public class OCSPOperator extends PKIXSecureOperator {
    public static ServiceName SERVICE=ServiceName.OCSP;
    
    private TrustedPolicyTaker policyTaker;
    public OCSPOperator (Room room) throws AlgorithmSupportException, EntryNotFoundException {
        super(room);
        policyTaker=room.getTrustedPolicyTaker();
    }
    
    /**
     * Returns a new operator on every call; nothing is cached between calls.
     */
    public static OCSPOperator getInstance(Room room) throws AlgorithmSupportException, EntryNotFoundException {
     
        return new OCSPOperator(room);
    }
    
    /**
     * @param reqCer certificate to be checked
     * @return signed ocsp request
     * @throws OCSPRequestFailException if fail
     */
    public OCSPRequest createRequest(CertProfile reqCer) throws OCSPRequestFailException {
        try {
            XCertID certId=getCertID(reqCer);
            XRequest req=new XRequest(certId); 
    
            // The requestor name is the subject of this operator's agent certificate. The TBS
            // request is passed to sign before it is wrapped in the request.
            DName name=DName.getInstance(this.getAgentCertificate().getX509Cert().getSubjectX500Principal());
            XTBSRequest tbsReq=new XTBSRequest(name,req);
            sign(tbsReq);
            return new OCSPRequest(tbsReq);      
        } catch (Exception e) {
            // Any exception, checked or not, becomes OCSPRequestFailException carrying only the
            // cause's text, not the cause itself.
            throw new OCSPRequestFailException("create",e.toString());
        }    
    }
    /**
     * @param ocspRequest request to extend
     * @param userCer user certificate to add
     */
    public void addCertificate(OCSPRequest ocspRequest,CertProfile userCer) throws OCSPRequestFailException {
        try {
            XCertID certId=getCertID(userCer);
            XRequest req=new XRequest(certId); 
            // Changes the passed request in place, appending a new entry for the user certificate
            // to its existing TBS request.
            ocspRequest.getTBSRequest().addRequest(req);
        } catch (Exception e) {
            throw new OCSPRequestFailException("add cert entry",e);
        }
    }
    public void verify(CertProfile userCer) throws OCSPRequestFailException,PKIXTransportFailException,DestinationDefineFailException, OCSPVerifyFailException  {
        try {
            OCSPRequest req=createRequest(userCer);
            // The responder is looked up from the trusted policy for this particular certificate.
            AuthorityService dest=policyTaker.getOCSPAuthorityService(userCer);
            OCSPResponse res=sendRequest(req,dest);        
            // The overall status is checked before the content is read. Only code 0 passes, so any
            // other code stops here with its reason text.
            if(!res.getStatus()) {
                throw new OCSPVerifyFailException(new StringBuilder("Certificate invalid,").append(res.getStatusText()).toString());
            }
            // A successful answer still gives each certificate's own status: good, revoked or unknown.
            XSingleResponse[] status=((BasicOCSPResponse)res.getResponseContent()).getReponseData().getRequests();
            // Stops at the first entry whose getStatus is false; an empty array passes.
            for(int i=0;i<status.length;i++) {
                if(!status[i].getStatus())
                    throw new OCSPVerifyFailException(new StringBuilder("Certificate invalid,").append(status[i].getStatusText()).toString());
            }
        } catch (ASN1Exception e) {
           // An ASN1Exception from any step is reported as a failure to define the destination,
           // keeping only its message.
           throw new DestinationDefineFailException(e.getMessage());
        } catch (InvalidBERException | IOException | CertificateException e) {
           // Decoding, I/O and certificate errors are all reported as a failed online response,
           // with the original exception attached.
           throw new OnlineResponseFailException(e);
        }
       
    }
    public OCSPResponse sendRequest(OCSPRequest req,AuthorityService dest) throws OnlineRequestFailException, OnlineResponseFailException, OnlineTransportFailException {
        try {
            // transfer performs the exchange. Its response package is cast to OCSPResponse, so the
            // transport layer has to produce that type for OCSP replies.
            PKITrnsPackage trnsPkg=transfer(req,dest);
            return (OCSPResponse)trnsPkg.getResponsePackage();        
        } catch (IOException e) {
            // The IOException is rewrapped with only its message text.
            throw new OnlineResponseFailException(new StringBuilder(" System error IO Exception ").append(e.getMessage()).toString());
        }
    }
}
