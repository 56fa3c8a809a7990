/*
 * Declares how a certificate signing request is configured and produced. Setters and init methods
 * take an agent profile, a key size, key-pair and signature algorithms, an optional existing key
 * pair and a subject name. Three genCertRequest overloads return a CSRProfile from no argument, a
 * DName or an alias. beginWork, rollbackWork and commitWork declare a unit of work, and only begin
 * and commit may throw.
 */
package th.co.solvero.security.pki.Certification;

import java.security.KeyPair;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotInitializedException;
import th.co.solvero.security.pki.HouseKeeping.CryptoTokenException;
import th.co.solvero.security.pki.X500.DName;

/**
 *Interface for Generation of CSR (Certificate Signing Request)
 */
public interface CSRGeneration {
    void setSecureAgent(AgentProfile sec) throws CryptoTokenException,
            AlgorithmSupportException;

    void setKeySize(int k) throws CertificationRequestException;

    void setKeyPairAlgo(AlgorithmProfile algorithmProfile);

    void setSignatureAlgo(AlgorithmProfile algorithmProfile);

    void initKeyPairAglorithm(String algo) throws AlgorithmSupportException;

    //only if using user certificate
    void initKeyPair(KeyPair keyPair);

    void initSubjectName(DName s);

    CSRProfile genCertRequest() throws CertificationRequestException,
            AgentProfileNotInitializedException;

    CSRProfile genCertRequest(DName n)
            throws CertificationRequestException,
            AgentProfileNotInitializedException;

    /**
     * Only this alias overload may also throw AlgorithmSupportException; the other two overloads
     * declare just request and agent-profile failures.
     */
    CSRProfile genCertRequest(String alias)
            throws CertificationRequestException,
            AgentProfileNotInitializedException, AlgorithmSupportException;

    void beginWork() throws CertificationRequestException;

    void rollbackWork();

    void commitWork() throws CertificationRequestException;
}
