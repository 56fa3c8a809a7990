package management;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.List;

import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertChain;
import th.co.solvero.security.pki.Certification.CertPackage;
import th.co.solvero.security.pki.Certification.CertPackageEncodingFormatNotSupportException;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertificationRequestException;
import th.co.solvero.security.pki.Certification.PFXProfile;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotInitializedException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.RoomOperationException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Operator.SunPKCS12Driver;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;

/**
 * Wraps certificate import, export, request and delete operations on one Room; every method needs
 * a non-null room.
 */
public class CertificateManager {
    Room room = null;

    public CertificateManager(Room room) {
        this.room = room;
        TCDSecureSuite.logger.debug("TRUSTED\t" + "CertificateManager instantiated.");
    }

    /**
     * Request offline generate. !this method may take time during key generation!
     * @param subj Subject [DName]
     * @return CSRProfile
     * @throws RoomOperationException
     * @throws CertificationRequestException
     * @throws AgentProfileNotInitializedException
     */
    public CSRProfile requestOfflineGenerate(DName subj) throws
            RoomOperationException, CertificationRequestException,
            AgentProfileNotInitializedException {
        // Key generation happens here, so the call may block for a long time.
        CSRGeneration csrGenerator = room.getCSRGenerator();
        CSRProfile csrProfile = csrGenerator.genCertRequest(subj);
        // The request is stored in the room so a later certificate reply can be matched to its
        // key.
        room.keepCSR(csrProfile);
        TCDSecureSuite.logger.info("TRUSTED\t" + "Request offline generate");
        return csrProfile;
    }

    /**
     * Request offline generate to file. !this method may take time during key generation!
     * @param subj Subject [DName]
     * @param filename Filename to export [String]
     * @param format Export format [String]
     * @return CSRProfile
     * @throws RoomOperationException
     * @throws CertificationRequestException
     * @throws AgentProfileNotInitializedException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public CSRProfile requestOfflineGenerateToFile(DName subj, String filename,
                                                   String format) throws
            RoomOperationException, CertificationRequestException,
            AgentProfileNotInitializedException, FileNotFoundException, IOException {
        // The request is kept in the room before export, so it stays kept even if the file write
        // fails.
        CSRProfile csrProfile = requestOfflineGenerate(subj);
        csrProfile.exportCSR(filename, format);
        TCDSecureSuite.logger.info("TRUSTED\t" + "Request offline generate to file [" + filename + "]");
        return csrProfile;
    }

    /**
     * Import Single Certificate to AgentRoom (*.cer;*.der;*.pem)
     *
     * @param filename String
     * @param fileExtension String
     * @param option List
     * @throws CertPackageTypeNotSupportException
     * @throws CertificateException
     * @throws SecureStoreException
     * @throws CertPackageException
     * @throws FileNotFoundException
     * @throws CertPackageEncodingFormatNotSupportException
     * @throws IOException
     */
    public void importSingleCertificateFile(String filename,
                                            String fileExtension, List option) throws
            CertPackageTypeNotSupportException, CertificateException,
            SecureStoreException,
            CertPackageException, FileNotFoundException,
            CertPackageEncodingFormatNotSupportException, IOException {
        // Chooses the package parser from the upper-cased extension, so "pem" and "PEM" behave the
        // same; a null extension throws NullPointerException.
        java.io.File file = new java.io.File(filename);

        SecureStoreOperator secureStoreOperator = room.getSecureStoreOperator();
        CertPackage certPackage = secureStoreOperator.getCertPackageInstance(
                fileExtension.toUpperCase());
        certPackage.importFromFile(file, option);
        secureStoreOperator.importCertPackage(certPackage);
        TCDSecureSuite.logger.info("TRUSTED\t" +
                "Imported single certPackage [" + certPackage + "] to file [" + filename + "]");
    }

    /**
     * Import Chain Certificate to AgentRoom (*.p7;*.p7b;*.p7c)
     *
     * @param filename String
     * @param fileExtension String
     * @param option List
     * @throws CertPackageException
     * @throws CertPackageTypeNotSupportException
     * @throws CertificateException
     * @throws SecureStoreException
     * @throws FileNotFoundException
     * @throws CertPackageEncodingFormatNotSupportException
     * @throws IOException
     */
    public void importChainCertificateFile(String filename,
                                           String fileExtension, List option) throws
          CertPackageException, CertPackageTypeNotSupportException, CertificateException,
          SecureStoreException, FileNotFoundException, CertPackageEncodingFormatNotSupportException,
          IOException {
        File file = new File(filename);

        SecureStoreOperator secureStoreOperator = room.getSecureStoreOperator();
        CertPackage certPackage = secureStoreOperator.
                                             getCertPackageInstance(
                                                     fileExtension.toUpperCase());
        // The file is parsed before anything is stored, so a bad file throws without touching the
        // store.
        certPackage.importFromFile(file, option);
        secureStoreOperator.importCertPackage(certPackage);
        TCDSecureSuite.logger.info("TRUSTED\t" +
                "Imported chain certPackage [" + certPackage.getFriendlyName()
                + "] to file [" + filename + "]");
    }

    /**
     * Import PFX Certificate to AgentRoom (*.pfx;*.p12)
     *
     * @param filename String
     * @param pin String
     * @throws CertPackageTypeNotSupportException
     * @throws CertificateException
     * @throws SecureStoreException
     * @throws FileNotFoundException
     * @throws CertPackageEncodingFormatNotSupportException
     * @throws CertPackageException
     * @throws IOException
     * @throws NoSuchProviderException
     * @throws KeyStoreException
     */
    public void importPfxFile(String filename, String pin) throws
            CertPackageTypeNotSupportException,
            CertificateException, SecureStoreException, FileNotFoundException,
            CertPackageEncodingFormatNotSupportException, CertPackageException, IOException,
            NoSuchProviderException, KeyStoreException  {
        File file = new File(filename);

        SecureStoreOperator secureStoreOperator = room.getSecureStoreOperator();
        PinCode pinCode = new PinCode(pin);
        PFXProfile pfxProfile = null;
        try {
            // Tries the store's own PKCS#12 device first.
            pfxProfile = new PFXProfile(secureStoreOperator.getPKCS12Device(),
                                        file, pinCode);
            room.importCertPackage(pfxProfile);
        }
        catch (CertPackageException e) {
            // Fall back to the Sun PKCS#12 driver
            pfxProfile = new PFXProfile(new SunPKCS12Driver(), file, pinCode);
            room.importCertPackage(pfxProfile);
        }

        TCDSecureSuite.logger.info("TRUSTED\t" +
                "Imported pfxProfile [" + pfxProfile + "] to file [" + filename + "]");
    }

    /**
     * Export Single Certificate to file (*.cer;*.der;*.pem)
     * @param filename String
     * @param certGroup String
     * @param id int
     * @throws SecureStoreException
     * @throws CertPackageException
     * @throws IOException
     */
    public void exportSingleCertificateFile(String filename, String certGroup,
                                            int id) throws
            SecureStoreException, CertPackageException, IOException {
        // Appends ".cer" when the name lacks a known single-certificate extension
        // (case-insensitive), e.g. "mycert" becomes "mycert.cer" but "A.PEM" is kept.
        if (!filename.toLowerCase().endsWith(".cer") &&
            !filename.toLowerCase().endsWith(".der") &&
            !filename.toLowerCase().endsWith(".pem")) filename += ".cer";

        SecureStoreOperator secureStoreOperator = room.getSecureStoreOperator();
        List certList = secureStoreOperator.getCertificates(certGroup);
        // id is a position in the group's list; an out-of-range id throws
        // IndexOutOfBoundsException before any file is created.
        CertProfile certProfile = (CertProfile) certList.get(id);
        File file = new File(filename);
        // Overwrites an existing file; if the write throws, the stream is not closed.
        FileOutputStream fos = new FileOutputStream(file);
        byte[] raw = certProfile.getBytes();
        fos.write(raw);
        fos.close();
        TCDSecureSuite.logger.info("TRUSTED\t" +
                "Exported certProfile [" + certProfile + "] to file [" + filename + "]");
    }

    /**
     * Export Chain Certificate to file (*.p7;*.p7b;*.p7c)
     * @param filename String
     * @param certGroup String
     * @param id int
     * @throws SecureStoreException
     * @throws CertPackageException
     * @throws IOException
     */
    public void exportChainCertificateFile(String filename, String certGroup,
                                           int id) throws
            SecureStoreException, CertPackageException, IOException {
        // Appends ".p7b" when the name lacks ".p7", ".p7b" or ".p7c", e.g. "chain" becomes
        // "chain.p7b".
        if (!filename.toLowerCase().endsWith(".p7") &&
            !filename.toLowerCase().endsWith(".p7b") &&
            !filename.toLowerCase().endsWith(".p7c")) {
            filename += ".p7b";
        }

        SecureStoreOperator secureStoreOperator = room.getSecureStoreOperator();
        List certList = secureStoreOperator.getCertificates(certGroup);
        CertProfile certProfile = (CertProfile) certList.get(id);
        // Writes the chain built for the chosen certificate, not only the certificate itself.
        CertChain certChain = secureStoreOperator.getCertChain(certProfile);
        File file = new File(filename);
        FileOutputStream fos = new FileOutputStream(file);
        byte[] raw = certChain.getBytes();
        fos.write(raw);
        fos.close();
        TCDSecureSuite.logger.info("TRUSTED\t" +
                "Exported certProfile [" + certProfile + "], certChain ["
                + certChain + "] to file [" + filename + "]");
    }

    /**
     * Export PFX Certificate to file (*.pfx;*.p12)
     * @param filename String
     * @param certGroup String
     * @param id int
     * @param pin String
     * @throws SecureStoreException
     * @throws CertPackageException
     * @throws IOException
     */
    public void exportPfxFile(String filename, String certGroup, int id,
                              String pin) throws
            SecureStoreException, CertPackageException, IOException {
        // Appends ".pfx" unless the name already ends in ".pfx" or ".p12", e.g. "key" becomes
        // "key.pfx".
        if (!filename.toLowerCase().endsWith(".pfx") &&
            !filename.toLowerCase().endsWith(".p12")) filename += ".pfx";

        SecureStoreOperator secureStoreOperator = room.getSecureStoreOperator();
        List certList = secureStoreOperator.getCertificates(certGroup);
        CertProfile certProfile = (CertProfile) certList.get(id);
        // This PIN protects the exported file and is passed to getPFX with the chosen certificate.
        PinCode pinCode = new PinCode(pin);
        PFXProfile pfxProfile = secureStoreOperator.getPFX(certProfile, pinCode);
        File file = new File(filename);
        FileOutputStream fos = new FileOutputStream(file);
        byte[] raw = pfxProfile.getBytes();
        fos.write(raw);
        fos.close();
        TCDSecureSuite.logger.info("TRUSTED\t" +
                "Exported certProfile [" + certProfile
                + "], pfxProfile [" + pfxProfile + "] to file [" + filename + "]");
    }

    /**
     * Delete certificate from AgentRoom
     * @param certGroup String
     * @param id int
     * @throws Exception
     */
    public void deleteCertificate(String certGroup, int id) throws Exception {
        SecureStoreOperator secureStoreOperator = room.getSecureStoreOperator();
        List certList = secureStoreOperator.getCertificates(certGroup);
        CertProfile certProfile = (CertProfile) certList.get(id);
        // Throws NullPointerException if the room has no owner.
        CertProfile defaultCert = room.getOwner().
                                                    getDefaultCertificate();
        // The owner's default certificate is protected; deleting it is refused before the store is
        // changed.
        if (defaultCert != null && defaultCert.equals(certProfile)) {
            throw new Exception("Default certificate cannot be deleted.");
        }
        secureStoreOperator.deleteCertPackage(certProfile);
        TCDSecureSuite.logger.info("TRUSTED\tAgent room deleted.");
    }

}
