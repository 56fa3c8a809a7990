package management;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.OIDs;
import th.co.solvero.security.pki.Operation.DataEncryptionFailException;
import th.co.solvero.security.pki.Operation.KeyGenerateFailException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.Utils;

import ui.TCDSecureSuite;

public class CryptographicManager {
	
	ByteArrayOutputStream signedData = new ByteArrayOutputStream();
	ByteArrayOutputStream encryptedData = new ByteArrayOutputStream();
	
	Room room;
	
	public CryptographicManager(Room room){
		this.room = room;
		TCDSecureSuite.logger.debug("CRYPTOGRAPHIC\tCryptographicManager instantiated.");
	}
	
	/**
	 * Resets the signed data stream
	 */
	public void resetSignedData(){
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tResetSignedData");
		this.signedData.reset();
	}
	
	/**
	 * Resets the encrypted data stream.
	 */
	public void resetEncrypedData(){
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tResetEncryptedData");
		this.encryptedData.reset();
	}
	
	/**
	 * Signs the data.
	 * @param raw The data to be signed.
	 * @param profileId The ID of the signer profile to be used.
	 * @param algoId The algorithm ID to be used (get by one of the "get algorith set" functions).
	 * @throws SecureStoreException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws SecureStoreFindingFailException
	 * @throws SignatureException
	 * @throws AlgorithmSupportException
	 * @throws IOException
	 */
	public void signdata(byte[] raw, int profileId, int algoId) throws SecureStoreException, InvalidKeyException, NoSuchAlgorithmException, SecureStoreFindingFailException, SignatureException, AlgorithmSupportException, IOException{
		
		SecureOperator secureOperator = room.getSecureOperator();
		CertProfile[] certProfileList = room.getCertificates();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getSignatureAlgorithm();
		
		CertProfile certProfile = certProfileList[profileId];
		
		AlgorithmProfile algoProfile = (AlgorithmProfile) algoSet.get(algoId);
		
		byte[] signedRaw = secureOperator.signData(raw, algoProfile, certProfile);
 		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tSigned raw data bytes = " + raw.length);
 		this.signedData.write(signedRaw);
 
	}
	
	/**
	 * Encrypts the data.
	 * @param raw The data to be encrypted.
	 * @param algoId The algorithm ID to be used (get by one of the "get algorith set" functions).
	 * @throws IOException
	 * @throws DataEncryptionFailException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws AlgorithmSupportException
	 * @throws InvalidKeyException
	 * @throws KeyGenerateFailException
	 */
	public void encryptData(byte[] raw, int algoId) throws IOException, DataEncryptionFailException, NoSuchAlgorithmException, InvalidKeySpecException, AlgorithmSupportException, InvalidKeyException, KeyGenerateFailException{

		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getSymetricEncryptionAlgorithm();
		
		AlgorithmProfile algoProfile = (AlgorithmProfile) algoSet.get(algoId);
		SecretKey key = secureOperator.getCryptoOperator().genSecretKey(algoProfile, null);
		
		AlgorithmParameterSpec algoParamSpec = secureOperator.getAlgorithmParameterSpec(algoProfile);
				
		byte[] encryptedRaw = secureOperator.encryptData(raw, algoProfile, key, algoParamSpec);
 
		this.encryptedData.write(encryptedRaw);
 		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tEncrypted raw dta.");
		
	}
	
	/**
	 * Encrypts the file and saves the encrypted data to the destination file.
	 * @param algoId The algorithm ID to be used (get by one of the "get algorith set" functions).
	 * @param key The encryption key.
	 * @param srcFilename The source file to be encrypted.
	 * @param desFilename The encrypted output file name.
	 * @throws DataEncryptionFailException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws AlgorithmSupportException
	 */
	public void encryptFile(int algoId, String key, String srcFilename, String desFilename) throws DataEncryptionFailException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, AlgorithmSupportException{
		
		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getSymetricEncryptionAlgorithm();
		
		AlgorithmProfile algoProfile = (AlgorithmProfile) algoSet.get(algoId);
		
		FileInputStream fis = new FileInputStream(new File(srcFilename));
		FileOutputStream fos = new FileOutputStream(new File(desFilename));

		ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
		
		int blockSize = 64;
		int buffSize = Math.min(fis.available(), blockSize);
		byte[] buff = new byte[buffSize];
		while(fis.read(buff,0,buffSize)>-1){
			dataBuffer.write(buff);
			if(fis.available()<1) break;
			buffSize = Math.min(fis.available(), blockSize);
			buff = new byte[buffSize];
		}
		
		fis.close();
		
		byte[] rawdata = dataBuffer.toByteArray();

		System.out.println("Get algorithm ...");

		AlgorithmSupportTable algos = secureOperator.getSupportAlgorithm();
		AlgorithmSet encAlgoSet = algos.getSymetricEncryptionAlgorithm();
		
		encAlgoSet.findByOID(OIDs.DES_CBC_pad);
		
		System.out.println("Algorithm name:" + algoProfile.getAlgorithmName());
		
		System.out.println("Encrypt data...");
		System.out.println("Start ..." + Utils.getWacthTime());
		
		byte[] cipherText = secureOperator.encryptData(rawdata, algoProfile, key);
		
		System.out.println("Finish ..." + Utils.getWacthTime());
		
		System.out.println("Save to file ...");

		fos.write(cipherText);
		fis.close();
		fos.close();
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tEncrypted file from source [" + srcFilename + "] to [" + desFilename + "]");
		 
	}
	
	/**
	 * Decrypts the file.
	 * @param algoId The algorithm ID to be used (get by one of the "get algorith set" functions).
	 * @param key The decryption key.
	 * @param srcFilename The source file to be decrypted.
	 * @param desFilename The decrypted output file name.
	 * @throws DataEncryptionFailException
	 * @throws IOException
	 */
	public void decryptFile(int algoId, String key, String srcFilename, String desFilename) throws DataEncryptionFailException, IOException{
		
		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getSymetricEncryptionAlgorithm();
		
		AlgorithmProfile algoProfile = (AlgorithmProfile) algoSet.get(algoId);
		
		FileInputStream fis = new FileInputStream(new File(srcFilename));
		FileOutputStream fos = new FileOutputStream(new File(desFilename));

		ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
		
		int blockSize = 64;
		int buffSize = Math.min(fis.available(), blockSize);
		byte[] buff = new byte[buffSize];
		while(fis.read(buff,0,buffSize)>-1){
			dataBuffer.write(buff);
			if(fis.available()<1) break;
			buffSize = Math.min(fis.available(), blockSize);
			buff = new byte[buffSize];
		}
		
		fis.close();
		
		byte[] rawdata = dataBuffer.toByteArray();

		System.out.println("Get algorithm ...");
		
		System.out.println("Algorithm name:" + algoProfile.getAlgorithmName());
		
		System.out.println("Encrypt data...");
		System.out.println("Start ..." + Utils.getWacthTime());
		
		byte[] cipherText = secureOperator.decryptData(rawdata, algoProfile, key);
		
		System.out.println("Finish ..." + Utils.getWacthTime());
		
		System.out.println("Save to file ...");

		fos.write(cipherText);
		fis.close();
		fos.close();
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tDecrypted file source [" + srcFilename + "] to [" + desFilename + "]");
		 
	}
	
	/**
	 * Returns a list of certificates owned by the agent.
	 * @return The agent's certificates.
	 * @throws SecureStoreException
	 */
	public CertProfile[] getCertificates() throws SecureStoreException{
		CertProfile[] certProfileList = room.getCertificates();
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tGetCertificates");
		return certProfileList;
	}
	
	/**
	 * Gets the list of signature algorithms.
	 * @return The signature algorithm set.
	 */
	public AlgorithmSet getAlgorithmSet(){
		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getSignatureAlgorithm();
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tGetAlgorihmSet");
		return algoSet;
	}
	
	/**
	 * Gets the set of encrypted data.
	 * @return The encrypted data stream.
	 */
	public ByteArrayOutputStream getEncryptedData(){
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tGetEncryptedData");
		return this.encryptedData;
	}
	
	/**
	 * Gets the list of signed data.
	 * @return The signed data stream.
	 */
	public ByteArrayOutputStream getSignedData(){
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tGetSignedData");
		return this.signedData;
	}

	/**
	 * Gets the list of encryption algorithms.
	 * @return The symmetric encryption algorithm set.
	 */
	public AlgorithmSet getEncryptionAlgorithm() {
		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getSymetricEncryptionAlgorithm();		
		TCDSecureSuite.logger.info("CRYPTOGRAPHIC\tGetEncryptionAlgorithm");		
		return algoSet;
	}
	
}
