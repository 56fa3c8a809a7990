/*
 * Wraps a packager built on one Room to sign, verify, envelope and re-envelope data read from
 * files or byte arrays, writing the results to output files. Most methods read their input, hand
 * it to the packager and log the step. Signed and enveloped results can be kept in the
 * rawSignedData and rawEnvelopedData fields, so later calls can build on them: signPrimary(byte[],
 * String), openSignedFile or signSecodnary(String, String) must set rawSignedData before either
 * secondary-signing call, and envelopeData with a profile array or openEnvelop must set
 * rawEnvelopedData before exportEnvelope.
 */
package management;

import VelnoVia.P7SecurePackager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Packaging.RawEnvelopedData;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.SecurePackageCRLException;
import th.co.solvero.security.pki.Packaging.SecurePackageEncipherException;
import th.co.solvero.security.pki.Packaging.SecurePackageEncodingFailException;
import th.co.solvero.security.pki.Packaging.SecurePackageEnvelopeException;
import th.co.solvero.security.pki.Packaging.SecurePackageInvalidDataException;
import th.co.solvero.security.pki.Packaging.SecurePackageSigningFailException;
import th.co.solvero.security.pki.Packaging.SecurePackageVerifyFailException;
import th.co.solvero.security.pki.Utils;

import ui.TCDSecureSuite;
import ui.packaging.CertProfileItem;

public class SecurePackageManager {
	/**
	 * Room given to the constructor; the packager is built on it, and the default-certificate
	 * envelope methods close it when they finish.
	 */
	private Room room;
	private P7SecurePackager packager;
	/**
	 * Last signed package opened or produced here; the secondary-signing methods add their
	 * signatures to it.
	 */
	private RawSignedData rawSignedData;
	/**
	 * Last envelope built from a profile array or loaded by openEnvelop, kept for
	 * getRawEnvelopedData and exportEnvelope.
	 */
	private RawEnvelopedData rawEnvelopedData;
	public SecurePackageManager(Room room) throws SecureStoreException, AlgorithmSupportException, EntryNotFoundException {
		this.room = room;
		this.packager = new P7SecurePackager(room);
		TCDSecureSuite.logger.debug("DATAPACKAGING"+"\t"+"SecurePackageManager instantiated.");
	}
	/**
	 * Uses the room passed in, not the field, to find the trusted certificate; certId is an index
	 * into that room's trusted-certificate array, so a value outside it throws
	 * ArrayIndexOutOfBoundsException before anything is written.
	 */
	public void addRecipient(Room room, int certId, byte[] raw, String outputFilename) throws SecureStoreException, AlgorithmSupportException, SecurePackageEncodingFailException, SecurePackageEnvelopeException, SecurePackageInvalidDataException, IOException {
		RawEnvelopedData rawEnvelopedData = packager.importEnvelopedData(raw);
		CertProfile[] certProfileList = room.getTrustedCertificates();			
		packager.addRecipient(rawEnvelopedData, certProfileList[certId]);
		// The whole envelope, with the extra recipient, is written to a new file rather than back
		// into the raw bytes.
		FileOutputStream fos = new FileOutputStream(new File(outputFilename));
		packager.exportEnvelopedData(rawEnvelopedData, fos);
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Added recipient from raw bytes = "+raw.length+" to ["+outputFilename+"]");
	}
	public void envelopeData(String inputFilename, CertProfile[] certProfileList) throws SecurePackageEncodingFailException, IOException, SecurePackageEnvelopeException, SecurePackageEncipherException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		FileInputStream srcIn = new FileInputStream(inputFilename);
		// Reads in chunks sized by available(), capped at 512: a 1200-byte file is read as 512,
		// 512 and 176 bytes, after which available() is 0, the read returns 0 and the loop stops.
		int maxBlockSize = 512;
		int buffSize = Math.min(srcIn.available(), maxBlockSize);
		byte[] buffer = new byte[buffSize];
		int bytesRead = srcIn.read(buffer, 0, buffSize);
		while(bytesRead>0){
			bo.write(buffer);
			buffSize = Math.min(srcIn.available(), maxBlockSize);
			buffer = new byte[buffSize];
			bytesRead = srcIn.read(buffer, 0, buffSize);
		}
		srcIn.close();
		byte[] data = bo.toByteArray();
		bo.close();
		// The first profile creates the envelope and the rest are added as recipients, so an empty
		// array throws ArrayIndexOutOfBoundsException here. The result is only stored in the
		// field, not written to a file.
		rawEnvelopedData = packager.envelopeData(data, certProfileList[0]);
		for (int i = 1; i < certProfileList.length; i++) {
			packager.addRecipient(rawEnvelopedData, certProfileList[i]);
			System.out.println("Added recipient to envelope "+certProfileList[i]);
		}
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Enveloped data from source ["+inputFilename+"]");
	}
	public void envelopeData(byte[] raw, CertProfile[] certProfileList) throws Exception {
		// Rejects an empty profile array with a plain Exception before certProfileList[0] is read.
		if(certProfileList.length==0) throw new Exception("Empty profile list.\nSigning operation failed.");
		rawEnvelopedData = packager.envelopeData(raw, certProfileList[0]);
		for (int i = 1; i < certProfileList.length; i++) packager.addRecipient(rawEnvelopedData, certProfileList[i]);
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Enveloped data from raw bytes = "+raw.length);
	}
	public RawEnvelopedData getRawEnvelopedData() {
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"GetRawEnvelopedData");
		return rawEnvelopedData;
	}
	/**
	 * Same as the raw-bytes version, except that the envelope is read from inputFilename and the
	 * certificate comes from this manager's own room.
	 */
	public void addRecipient(int certId, String inputFilename, String outputFilename) throws SecureStoreException, AlgorithmSupportException, SecurePackageEncodingFailException, SecurePackageEnvelopeException, SecurePackageInvalidDataException, IOException {
		FileInputStream fis = new FileInputStream(new File(inputFilename));
		RawEnvelopedData rawEnvelopedData = packager.importEnvelopedData(fis);
		CertProfile[] certProfileList = room.getTrustedCertificates();			
		packager.addRecipient(rawEnvelopedData, certProfileList[certId]);
		FileOutputStream fos = new FileOutputStream(outputFilename);
		packager.exportEnvelopedData(rawEnvelopedData, fos);
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Added recipient source ["+inputFilename+"] to ["+outputFilename+"]");
	}
	public void verifySignature(String inputFilename) throws SecureStoreException, AlgorithmSupportException, FileNotFoundException, SecurePackageEncodingFailException, CertificateException, NoSuchAlgorithmException, SignatureException, SecurePackageVerifyFailException, SecurePackageCRLException {
		FileInputStream fis = new FileInputStream(inputFilename);
		RawSignedData rawSignedData = packager.importSignedData(fis);
		// Checks the signature against a newly constructed CertProfile; nothing is stored, so the
		// only result a caller sees is normal return or one of the declared exceptions.
		CertProfile certProfile = new CertProfile();
		packager.signerVerify(rawSignedData, certProfile);
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Verified signature source ["+inputFilename+"]");
	}
	/**
	 * Reads the file with the same chunked loop as envelopeData and signs it, but keeps the signed
	 * package in a local, so rawSignedData is left unchanged.
	 */
	public void signPrimary(String inputFilename,String outputFilename) throws IOException, SecureStoreException, AlgorithmSupportException, SecureStoreFindingFailException, SecurePackageInvalidDataException, SecurePackageSigningFailException {
		FileInputStream fis = new FileInputStream(inputFilename);
		int maxBlockSize = 512;
		int buffSize = Math.min(fis.available(), maxBlockSize);
		byte[] buff = new byte[buffSize];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int bytesRead = fis.read(buff, 0, buffSize);
		while(bytesRead>0){
			baos.write(buff);
			buffSize = Math.min(fis.available(), maxBlockSize);
			buff = new byte[buffSize];
			bytesRead = fis.read(buff, 0, buffSize);
		}
		byte[] raw = baos.toByteArray();
		RawSignedData rawSignedData = packager.signData(raw);
		FileOutputStream fos = new FileOutputStream(outputFilename);
		packager.exportSignedData(rawSignedData, fos);
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Signed primary from source ["+inputFilename+"] to ["+outputFilename+"]");
	}
	public void signPrimary(byte[] raw, String outputFilename) throws SecureStoreException, AlgorithmSupportException, SecureStoreFindingFailException, FileNotFoundException, SecurePackageInvalidDataException, SecurePackageSigningFailException {
		System.out.println("Raw "+raw);
		// Stored in the field so a later signSecodnary(String) or signSecondary call can add
		// further signatures to this package.
		rawSignedData = packager.signData(raw);
		FileOutputStream fos = new FileOutputStream(outputFilename);
		packager.exportSignedData(rawSignedData, fos);
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Signed primary from raw bytes = "+raw.length+" to ["+outputFilename+"]");
	}
	public void signSecodnary(String inputFilename,String outputFilename) throws SecureStoreException, AlgorithmSupportException, SecurePackageEncodingFailException, IOException, SecureStoreFindingFailException, SecurePackageInvalidDataException, SecurePackageSigningFailException {
		FileInputStream fis = new FileInputStream(inputFilename);
		// Replaces rawSignedData with the imported package, so the next in-memory secondary
		// signing applies to this file.
		rawSignedData = packager.importSignedData(fis);
		fis.close();
		packager.sign(rawSignedData);
		FileOutputStream fos = new FileOutputStream(outputFilename);
		packager.exportSignedData(rawSignedData, fos);
		fos.close();
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Signed secondary from source ["+inputFilename+"] to ["+outputFilename+"]");
	}
	public void signSecodnary(String outputFilename) throws SecureStoreException, AlgorithmSupportException, SecurePackageEncodingFailException, IOException, SecureStoreFindingFailException, SecurePackageInvalidDataException, SecurePackageSigningFailException {
		// Returns without writing a file when no signed package has been opened or produced yet.
		if(rawSignedData==null) return;
		packager.sign(rawSignedData);
		FileOutputStream fos = new FileOutputStream(outputFilename);
		packager.exportSignedData(rawSignedData, fos);
		fos.close();
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Signed secondary to ["+outputFilename+"]");
	}
	public void signSecondary(CertProfileItem certProfile) throws SecureStoreFindingFailException, AlgorithmSupportException, SecurePackageSigningFailException {
		// Adds a signature with the given profile to rawSignedData in memory only; call
		// exportSignedData or signSecodnary(String) afterwards to write it out.
		if(rawSignedData==null) return;
		packager.sign(rawSignedData, certProfile.getCertProfile());
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Signed secondary in memory");
	}
	/**
	 * Envelopes the file for the packager's default certificate only and writes it to tarFile,
	 * printing timing marks as it goes. Any exception is printed and rethrown as a
	 * RuntimeException, so callers see no checked exceptions.
	 */
	public void envelopeData(String srcFile, String tarFile) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			FileInputStream srcIn = new FileInputStream(srcFile);
			int maxBlockSize = 512 ;
			int buffSize = Math.min(srcIn.available(), maxBlockSize);
			byte[] buffer = new byte[buffSize];
			int bytesRead = srcIn.read(buffer, 0, buffSize);
			while(bytesRead>0){
				bo.write(buffer);
				buffSize = Math.min(srcIn.available(), maxBlockSize);
				buffer = new byte[buffSize];
				bytesRead = srcIn.read(buffer, 0, buffSize);
			}
			srcIn.close();
			byte[] data = bo.toByteArray();
			bo.close();
			System.out.println("Finished --> "+Utils.getWacthTime());
			System.out.println("Envelope data");
			System.out.println("Start --> "+Utils.getWacthTime());
			// The result stays local, so rawEnvelopedData and exportEnvelope are unaffected by
			// this method.
			RawEnvelopedData envelopedData = packager.envelopeData(data, packager.getDefaultCertificate());
			System.out.println("Finished --> "+Utils.getWacthTime());
			System.out.println("Save to file");
			System.out.println("Start --> "+Utils.getWacthTime());
			FileOutputStream tarOut = new FileOutputStream(tarFile);
			packager.exportEnvelopedData(envelopedData, tarOut);
			tarOut.close();
			System.out.println("Finished --> "+Utils.getWacthTime());
			System.out.println("Close room");
			// Closes the room this manager was built on once the envelope file is written.
			room.close();
			TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Enveloped data from source ["+srcFile+"] to ["+tarFile+"]");
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Byte-array form of envelopeData(String, String): the same default certificate, output file,
	 * room close and RuntimeException wrapping, without the file-reading step.
	 */
	public void envelopeData(byte[] data, String outputFilename) {
		try {
			System.out.println("Envelope data");
			System.out.println("Start --> "+Utils.getWacthTime());
			RawEnvelopedData envelopedData = packager.envelopeData(data, packager.getDefaultCertificate());
			System.out.println("Finished --> "+Utils.getWacthTime());
			System.out.println("Save to file");
			System.out.println("Start --> "+Utils.getWacthTime());
			FileOutputStream tarOut = new FileOutputStream(outputFilename);
			packager.exportEnvelopedData(envelopedData, tarOut);
			tarOut.close();
			System.out.println("Finished --> "+Utils.getWacthTime());
			System.out.println("Close room");
			room.close();
			TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Enveloped data from raw bytes = "+data.length+" to ["+outputFilename+"]");
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Only loads the signed package into rawSignedData, so signSecodnary(String) or signSecondary
	 * can sign it next.
	 */
	public void openSignedFile(String filename) throws SecureStoreException, SecurePackageEncodingFailException, SecureStoreFindingFailException, SecurePackageInvalidDataException, AlgorithmSupportException, IOException {
		FileInputStream fis = new FileInputStream(filename);
		rawSignedData = packager.importSignedData(fis);
		fis.close();
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Opened signed file source ["+filename+"]");
	}
	public P7SecurePackager getPackager() {
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"GetPackager");
		return packager;
	}
	public RawSignedData getRawSignedData() {
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"GetRawSignedData");
		return rawSignedData;
	}
	/**
	 * Writes whatever rawEnvelopedData currently holds, so envelopeData with a profile array or
	 * openEnvelop must run first.
	 */
	public void exportEnvelope(String envelopeFilename) throws SecurePackageInvalidDataException, IOException {
		FileOutputStream tarOut = new FileOutputStream(envelopeFilename);
		packager.exportEnvelopedData(rawEnvelopedData, tarOut);
		tarOut.close();
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Exported envelope to ["+envelopeFilename+"]");
	}
	public void openEnvelop(String envelopedFilename) throws IOException, SecurePackageEncodingFailException {
		System.out.println("Load enveloped file to be test");
		System.out.println("Start --> "+Utils.getWacthTime());
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		FileInputStream srcIn = new FileInputStream(envelopedFilename);
		// Replaces rawEnvelopedData with the loaded envelope; the next line reads its encryption
		// algorithm name only for console output.
		rawEnvelopedData = packager.importEnvelopedData(srcIn);
		srcIn.close();
		bo.close();
		System.out.println("Finished --> "+Utils.getWacthTime());
		System.out.println("Enveloped Data :"+rawEnvelopedData.getEncryptedInfo().getAlgorithm().getAlgorithmName());
		System.out.println("Envelope data");
		System.out.println("Start --> "+Utils.getWacthTime());
		TCDSecureSuite.logger.info("DATAPACKAGING"+"\t"+"Opened Evenelop source ["+envelopedFilename+"]");
	}
}
