/*
 * Exposes static entry points that a host calls with one shared signature (byte, int and double
 * arrays, string args, and a returner array) to sign, envelope, decrypt and verify documents with
 * keys from a store opened at startup. startProcess must run first: it opens the store for an
 * agent id and PIN and builds packagers held in static fields, and the envelope, sign and verify
 * entry points answer 511 until the booted flag is set. Each of those entry points turns args[0]
 * into ISO-8859-1 bytes, points the shared packager at the XML packager, can write the input to a
 * trace file, and delegates to a protected worker returning a List of byte arrays. The worker's
 * list becomes a String array in returner[2] whose first element is a status code, "0" on success,
 * followed by results or error text. main drives the same entry points from the command line on a
 * file.
 */
package VelnoVia;

import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.mozilla.jss.asn1.ASN1Util;

import th.co.solvero.security.pki.CMS.CMSIssuerAndSerialNumber;
import th.co.solvero.security.pki.CMS.CMSSignatureVerifyException;
import th.co.solvero.security.pki.CMS.CMSSignedData;
import th.co.solvero.security.pki.CMS.CMSSignerInfoNotValidateException;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.SaveHouse;
import th.co.solvero.security.pki.Packaging.CMSPackager;
import th.co.solvero.security.pki.Packaging.RawEnvelopedData;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.RawSignerInfo;
import th.co.solvero.security.pki.Packaging.SecurePackageCRLException;
import th.co.solvero.security.pki.Packaging.SecurePackageInvalidDataException;
import th.co.solvero.security.pki.Packaging.SecurePackageVerifyFailException;
import th.co.solvero.security.pki.Packaging.SecurePackager;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.pki.SMIME.SMIMEContentType;
import th.co.solvero.security.pki.SMIME.SMIMEPackager;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.pki.XML.XMLSecurePackager;

/**
 * All state is static, so every caller in the process shares one opened store, one active packager
 * and one CRL setting.
 */
public class GWInterface {

	/**
	 * The opened key store, set by startProcess and used for CA nickname lookup and recipient
	 * certificate search.
	 */
	private static Room room;
	/**
	 * Packager the workers call; startProcess sets it first, and each request then replaces it
	 * through changeSecurePackager.
	 */
	private static SecurePackager packager;
	private static XMLSecurePackager xmlPackager;
	private static CMSPackager cmsPackager;
	/**
	 * Used only by openSmime to extract and verify signed S/MIME content.
	 */
	private static SMIMEPackager smimePackager;
	/**
	 * Charset for every String-to-bytes conversion and back; ISO-8859-1 maps each char 0 to 255 to
	 * exactly one byte, so binary results such as exported packages survive the trip through Java
	 * strings.
	 */
	private static String encodding = "iso-8859-1";
	/**
	 * When false, a SecurePackageCRLException from signerVerify is swallowed; startProcess sets it
	 * on every call from its optional third argument.
	 */
	private static boolean cRLVerification = true;
	/**
	 * Once true, later startProcess calls keep the existing store and packagers.
	 */
	private static boolean booted = false;
	/**
	 * Marker searched for in the subject OU by getCertInfo to extract a tax id.
	 */
	public static String TAXID_PREFIX="TAXID:";
	/**
	 * openSmime copies the first multipart body part whose content type matches this value.
	 */
	public static String DATA_CONTENT_TYPE ="text/xml";
	/**
	 * Created lazily by TraceInfo; stays null if its log file cannot be opened.
	 */
	public static Logger logger;

	/**
	 * Needs args[0] as agent id and args[1] as PIN; an optional args[2] equal to "CRLVerification"
	 * in any case turns on CRL enforcement. returner[2] gets 505 if the store cannot be reserved
	 * or opened, 506 if a packager cannot be built, otherwise 0. Exceptions outside those inner
	 * blocks are only logged, leaving returner[2] untouched.
	 */
	public static void startProcess(byte[] rawBytes, int[] rawInts,
			double[] rawDoubles, String[] args, Object[] returner) {
		try{
		TraceInfo("GWInterface Start");
		if (!verifyParam(args, 2, returner)) {
			return ;
		}
		String agentId = args[0];
		String passwd = args[1];
		// Reset on every call, so a second start without the option turns CRL enforcement off even
		// when the module is already booted.
		cRLVerification = false;
		if(args.length> 2 &&args[2] != null){
			if(args[2].equalsIgnoreCase("CRLVerification")){
				cRLVerification = true;
			}
		}
		System.out.println("CRYPTOGA: System startup request "
				+ Utils.getWacthTime());
		// Store and packagers are created only once; a repeated start reports success with a
		// warning and does not use the new agent id and PIN.
		if (!booted) {
			try {
				HouseKeeper keeper = new HouseKeeper();
				room = keeper.reserveRoom(agentId);
				PinCode lockPin = new PinCode(new String(passwd));
				room.open(lockPin);
			} catch (Exception e) {
				returner[2] = new String[]{"505",getErrorString(e)};
				return ;
			}

			try {
				// This packager is active until the first request, when changeSecurePackager swaps
				// in xmlPackager.
				packager = new P7SecurePackager(room);
				xmlPackager = new XMLSecurePackager(room);
				cmsPackager = new CMSPackager(room);
				smimePackager = new SMIMEPackager(room);
			} catch (Exception e) {
				returner[2] = new String[]{"506",getErrorString(e)};
				return;
			}
			returner[2] = new String[]{"0","Successfully start GWInterface module"};
			// Set only after all four packagers are built, so a 505 or 506 failure leaves the
			// module unbooted and a later start tries again.
			booted = true;
		} else {
			returner[2] = new String[]{"0","Successfully start GWInterface module with warning, GWInterface existing start."};
		}
		System.out.println("CRYPTOGA: System startup response "
				+ Utils.getWacthTime());
		TraceInfo("GWInterface was successfully start");
		}
		catch(Exception e){
			TraceInfo("GWInterface Start Fail," + e.toString());
		}
	}

	/**
	 * On first use creates the logger with an appending file appender at the system base's bin
	 * folder, each line holding date, level and message separated by tabs. If the file cannot be
	 * opened the logger is set back to null, the message is dropped, and creation is tried again
	 * on the next call.
	 */
	public static void TraceInfo(String message){
		if(logger ==null){
			String pattern ="%d	%p	%m	%n";
			PatternLayout layout =new PatternLayout(pattern);
			try {
				logger = Logger.getLogger("GatwayInterface");
				logger.addAppender(new FileAppender(layout,SaveHouse.getSysBase()+ SaveHouse.FS +"bin"+ SaveHouse.FS + "GWInterface.log",true));
			} catch (IOException e) {
				logger =null;
			}
		}
		if(logger !=null)logger.info(message);
	}
	/**
	 * Always reports status 0; nothing is released, the store stays open and booted stays true.
	 */
	public static void stopProcess(byte[] rawBytes, int[] rawInts,
			double[] rawDoubles, String[] args, Object[] returner) {
		System.out.println("CRYPTOGA: System stop request "
				+ Utils.getWacthTime());
		returner[2] = new String[]{"0","Successfully stop,warnning system do not implement stop processing."};
		System.out.println("CRYPTOGA: System stop response "
				+ Utils.getWacthTime());
	}
	
	/**
	 * Same arguments and result layout as openEnvelopeAndVerifyProcess, to which it delegates.
	 */
	public static void cryptoProcess(byte[] rawBytes, int[] rawInts,
			double[] rawDoubles, String[] args, Object[] returner) {
		openEnvelopeAndVerifyProcess(rawBytes, rawInts, rawDoubles,args, returner);
	}
	
	/**
	 * args[0] is the enveloped document as an ISO-8859-1 string and an optional args[1] names a
	 * trace file. On success returner[2] is "0", the signed content, then certificate in Base64,
	 * signature in Base64 and signing time for each signer, padded with empty strings. Errors are
	 * 511 not booted, 501 bad arguments, 503 encoding, and 507 for any failure while opening or
	 * verifying.
	 */
	public static void openEnvelopeAndVerifyProcess(byte[] rawBytes,
			int[] rawInts, double[] rawDoubles, String[] args, Object[] returner) {
		if (!booted) {
			returner[2] = new String[]{"511","PKI System not booted yet."};
			return ;
		}
		if (!verifyParam(args, 1, returner)) {
			return;
		}

		byte[] data;
		try {
			data = ((String) args[0]).getBytes(encodding);
			// Runs before the worker so the worker uses xmlPackager rather than the packager set
			// at startup.
			changeSecurePackager(args[0]);
		} catch (Exception e) {
			returner[2] = new String[]{"503","Source data character encodding fail, " + e.toString()};
			return ;
		}

		// Tracing happens only with exactly two arguments.
		if (args.length == 2) {
			traceFile(args[1], data);
		}
		List rtns = null;
		try {
			rtns = openEnvelopeAndVerifyProcess(data);
		} catch (Exception e) {
			returner[2] = new String[]{"507",getErrorString(e)};
			return ;
		}

		try {
			// Keeps at least 8 entries. Example: one signer gives 4 list items, so maxLen is
			// max(8, 5) = 8 and entries 5 to 7 are empty strings; three signers give 10 items and
			// 11 entries with no padding.
			int maxLen = Math.max(8, rtns.size() + 1);
			String[] rtn = new String[maxLen];
			rtn[0] = "0";
			for (int i = 0; i < maxLen - 1; i++) {
				if (i < rtns.size()){
					rtn[i + 1] = new String((byte[]) rtns.get(i), encodding);
				}
				else{
					rtn[i + 1] = new String("");
				}
			}

			returner[2] = rtn;

		} catch (Exception e) {
			returner[2] = new String[]{"502", "Error while pack the return result, " + e.toString()};
		}
	}
	
	/**
	 * args[0] is signed data. The layout matches openEnvelopeAndVerifyProcess except that entry 1
	 * is the input document itself. Failures are told apart: 521 for a bad or missing signature,
	 * 522 for a CRL check failure, 507 for anything else.
	 */
	public static void verifyProcess(byte[] rawBytes,
			int[] rawInts, double[] rawDoubles, String[] args, Object[] returner) {
		if (!booted) {
			returner[2] = new String[]{"511","PKI System not booted yet."};
			return ;
		}
		if (!verifyParam(args, 1, returner)) {
			return;
		}

		byte[] data;
		try {
			data = ((String) args[0]).getBytes(encodding);
			changeSecurePackager(args[0]);
		} catch (Exception e) {
			returner[2] = new String[]{"503","Source data character encodding fail, " + e.toString()};
			return ;
		}

		if (args.length == 2) {
			traceFile(args[1], data);
		}
		List rtns = null;
		try {
			rtns = verifyProcess(data);
		}
		catch (GWInvalidateSignatureException e) {
			returner[2] = new String[]{"521",getErrorString(e)};
			return ;
		}
		catch (GWCRLVerificationFailException e) {
			returner[2] = new String[]{"522",getErrorString(e)};
			return ;
		}
		catch (Exception e) {
			returner[2] = new String[]{"507",getErrorString(e)};
			return ;
		}

		try {
			// Same padding rule as the open-and-verify entry point: at least 8 entries, empty
			// strings after the last result.
			int maxLen = Math.max(8, rtns.size() + 1);
			String[] rtn = new String[maxLen];
			rtn[0] = "0";
			for (int i = 0; i < maxLen - 1; i++) {
				if (i < rtns.size())
					rtn[i + 1] = new String((byte[]) rtns.get(i), encodding);
				else{
					rtn[i + 1] = new String("");
				}
			}

			returner[2] = rtn;

		} catch (Exception e) {
			returner[2] = new String[]{"502", "Error while pack the return result, " + e.toString()};
		}
	}

	/**
	 * On success returner[2] holds exactly three entries: "0", the decrypted content, and the
	 * store's default certificate in Base64, with no padding.
	 */
	public static void openEnvelopeProcess(byte[] rawBytes, int[] rawInts,double[] rawDoubles, String[] args, Object[] returner) {
		if (!booted) {
			returner[2] = new String[]{"511","PKI System not booted yet."};
			return ;
		}
		if (!verifyParam(args, 1, returner)) {
			return ;
		}

		byte[] data;
		try {
			data = ((String) args[0]).getBytes(encodding);
			changeSecurePackager(args[0]);
		} catch (Exception e) {
			returner[2] = new String[]{"503","Source data character encodding fail, " + e.toString()};
			return ;
		}

		if (args.length == 2) {
			traceFile(args[1], data);
		}
		List rtns = null;
		try {
			rtns = openEnvelopeProcess(data);
		} catch (Exception e) {
			returner[2] = new String[]{"507",getErrorString(e)};
			return ;
		}

		try {
			// One slot for the status plus one per list item.
			String[] rtn = new String[rtns.size() + 1];
			rtn[0] = "0";
			for (int i = 0; i < rtns.size(); i++) {
				rtn[i + 1] = new String((byte[]) rtns.get(i), encodding);
			}

			returner[2] = rtn;

		} catch (Exception e) {
			returner[2] = new String[]{"502", "Error while pack the return result, " + e.toString()};
		}
	}

	/**
	 * Signs args[0] with the store's key. The result is "0", the exported signed data, then
	 * certificate in Base64, signature in Base64 and algorithm name for each signer. Every worker
	 * exception is caught here and reported as 508, so the declared exceptions do not reach the
	 * caller from the worker.
	 */
	public static void signingProcess(byte[] rawBytes, int[] rawInts,
			double[] rawDoubles, String[] args, Object[] returner)
			throws GWInvalidateEnvelopedDataException,
			GWInvalidateSignedDataException, GWCRLVerificationFailException,
			GWInvalidateSignatureException {
		if (!booted) {
			returner[2] = new String[]{"511","PKI System not booted yet."};
			return ;
		}
		if (!verifyParam(args, 1, returner)) {
			return ;
		}

		byte[] data;
		try {
			data = ((String) args[0]).getBytes(encodding);
			changeSecurePackager(args[0]);
		} catch (Exception e) {
			returner[2] = new String[]{"503","Source data character encodding fail, " + e.toString()};
			return ;
		}

		if (args.length == 2) {
			traceFile(args[1], data);
		}
		List rtns = null;
		try {
			rtns = signingProcess(data);
		} catch (Exception e) {
			returner[2] = new String[]{"508",getErrorString(e)};
			return ;
		}

		try {
			String[] rtn = new String[rtns.size() + 1];
			rtn[0] = "0";
			for (int i = 0; i < rtns.size(); i++) {
				rtn[i + 1] = new String((byte[]) rtns.get(i), encodding);
			}

			returner[2] = rtn;

		} catch (Exception e) {
			returner[2] = new String[]{"502", "Error while pack the return result, " + getErrorString(e)};
		}
	}

	/**
	 * Delegates to envelopeProcessByCANicName, so the Env and EnvN commands behave the same.
	 */
	public static void envelopeProcess(byte[] rawBytes, int[] rawInts,
			double[] rawDoubles, String[] args, Object[] returner)
			throws GWInvalidateEnvelopedDataException,
			GWInvalidateSignedDataException, GWCRLVerificationFailException,
			GWInvalidateSignatureException {
		envelopeProcessByCANicName(rawBytes, rawInts, rawDoubles,args, returner );
	}

	/**
	 * args[1] names the recipient certificate as "<CA> - <serial>", and an optional args[2] names
	 * a trace file. On success returner[2] is "0", the enveloped signed data, and the recipient
	 * certificate in Base64.
	 */
	public static void signAndEnvelopeProcess(byte[] rawBytes, int[] rawInts, double[] rawDoubles, String[] args, Object[] returner) throws GWInvalidateEnvelopedDataException,GWInvalidateSignedDataException, GWCRLVerificationFailException,GWInvalidateSignatureException {
		if (!booted) {
			returner[2] = new String[]{"511","PKI System not booted yet."};
			return;
		}
		if (!verifyParam(args, 2, returner)) {
			return;
		}

		byte[] data;
		try {
			data = ((String) args[0]).getBytes(encodding);
			changeSecurePackager(args[0]);
		} catch (Exception e) {
			returner[2] = new String[]{"503","Source data character encodding fail, " + e.toString()};
			return;
		}

		String certID = args[1];
		String caName = null;
		X500Principal subj = null;
		String sn = null;
		TraceInfo("Determind the recipient name:" + certID);
		// Example: "CA1 - 1234" gives caName "CA1" and sn "1234", and "A - B - C" uses "B" as the
		// serial. With no " - ", or with "CA1 - " whose trailing empty part split drops, sn stays
		// null and 504 is returned.
		if (certID.indexOf(" - ") > -1) {
			String[] vals = certID.split(" - ");
			if (vals.length > 0) {
				caName = vals[0];

				if (vals.length > 1) {
					sn = vals[1];
				}
			}
		}
		if (caName == null || sn == null) {
			returner[2] = new String[]{"504","Supply certificate name is not correct, Certificate name must supply as:caName - SN"};
			return;
		}

		// Names shorter than 12 characters are taken as a CA nickname and resolved through the
		// store's CA list, giving 532 if absent; longer names are parsed as an X.500 distinguished
		// name. Example: "CA1" (3 characters) is a nickname, while "CN=Root, O=Org" (14
		// characters) is a DN.
		if (caName.length() < 12) {
			TraceInfo("Find authority:" + caName);
			Authority authority = room.getCAList().getByNicName(caName);
			if (authority == null) {
				returner[2] = new String[]{"532","Authority finding fail,"
						+ caName + " not found in CA List."};
				return;
			}
			subj = authority.getSubjectName();
		} else {
			subj = new X500Principal(caName);
		}

		// The trace file is the third argument here because the second is the recipient.
		if (args.length == 3) {
			traceFile(args[2], data);
		}

		CertProfile recpCert = null;
		try {
			// Looks up the recipient certificate by issuer subject and serial string; a null
			// result and an exception both give 509.
			recpCert = room.findCertificate(subj, sn);
			if (recpCert == null) {
				returner[2] = new String[]{"509","Recipient certificate finding fail, certificate not found in store."};
			return;
			}
		} catch (Exception e) {
			returner[2] = new String[]{"509","Recipient certificate finding fail, " + e.toString()};
			return;
		}
		List rtns = null;
		try {
			rtns = signingAndEnvelopeProcess(data, recpCert);
		} catch (Exception e) {
			returner[2] = new String[]{"508",getErrorString(e)};
			return ;
		}

		try {
			// Two list items on success, so three entries.
			String[] rtn = new String[rtns.size() + 1];
			rtn[0] = "0";
			for (int i = 0; i < rtns.size(); i++) {
				rtn[i + 1] = new String((byte[]) rtns.get(i), encodding);
			}

			returner[2] = rtn;

		} catch (Exception e) {
			returner[2] = new String[]{"502", "Error while pack the return result, " + e.toString()};
		}
	}
	
	/**
	 * Resolves the recipient exactly as signAndEnvelopeProcess does but only envelopes, without
	 * signing. On success returner[2] is "0" and the exported enveloped data.
	 */
	public static void envelopeProcessByCANicName(byte[] rawBytes, int[] rawInts,
			double[] rawDoubles, String[] args, Object[] returner) throws GWInvalidateEnvelopedDataException,
			GWInvalidateSignedDataException, GWCRLVerificationFailException,
			GWInvalidateSignatureException {
		if (!booted) {
			returner[2] = new String[]{"511","PKI System not booted yet."};
			return;
		}
		if (!verifyParam(args, 2, returner)) {
			return;
		}

		byte[] data;
		try {
			data = ((String) args[0]).getBytes(encodding);
			changeSecurePackager(args[0]);
		} catch (Exception e) {
			returner[2] = new String[]{"503","Source data character encodding fail, " + e.toString()};
			return;
		}

		String certID = args[1];
		String caName = null;
		X500Principal subj = null;
		String sn = null;
		System.out.println("The supplied certificate name:" + certID);
		if (certID.indexOf(" - ") > -1) {
			String[] vals = certID.split(" - ");
			if (vals.length > 0) {
				caName = vals[0];

				if (vals.length > 1) {
					sn = vals[1];
				}
			}
		}
		if (caName == null || sn == null) {
			returner[2] = new String[]{"504","Supply certificate name is not correct, Certificate name must supply as:caName - SN"};
			return ;
		}

		// The same 12-character rule decides between a nickname lookup and parsing a distinguished
		// name.
		if (caName.length() < 12) {
			Authority authority = room.getCAList().getByNicName(caName);
			if (authority == null) {
				returner[2] = new String[]{"532","Authority finding fail,"
						+ caName + " not found in CA List."};
				return ;
			}
			subj = authority.getSubjectName();
		} else {
			subj = new X500Principal(caName);
		}

		if (args.length == 3) {
			traceFile(args[2], data);
		}

		CertProfile recpCert = null;
		try {
			recpCert = room.findCertificate(subj, sn);
			if (recpCert == null) {
				returner[2] = new String[]{"509","Recipient certificate finding fail, certificate not found in store."};
				return ;
			}
		} catch (Exception e) {
			returner[2] = new String[]{"509","Recipient certificate finding fail, " + e.toString()};
			return ;
		}
		List rtns = null;
		try {
			rtns = envelopeProcess(data, recpCert);
		} catch (Exception e) {
			returner[2] = new String[]{"508",getErrorString(e)};
			return ;
		}

		try {
			String[] rtn = new String[rtns.size() + 1];
			rtn[0] = "0";
			for (int i = 0; i < rtns.size(); i++) {
				rtn[i + 1] = new String((byte[]) rtns.get(i), encodding);
			}

			returner[2] = rtn;

		} catch (Exception e) {
			returner[2] = new String[]{"502", "Error while pack the return result, " + e.toString()};
		}
	}

	/**
	 * Entry points call this only after their booted check, when xmlPackager has been built.
	 */
	public static void changeSecurePackager(String data) {
		// every request is handled by the XML packager, whatever the data
		packager = xmlPackager;
	}
	
	/**
	 * Parses args[0] as an S/MIME message, verifies a signed message and returns its XML content.
	 * Codes: 0 with the content, 541 when the type is outside the supported length, 546 for types
	 * that are not signing types, 543 when signature verification fails, 544 when the signer is
	 * not valid, 545 when no content is found, and 540 for any other failure.
	 */
	public static void openSmime(byte[] rawBytes, int[] rawInts, double[] rawDoubles, String[] args, Object[] returner) {
		if (!verifyParam(args, 1, returner))
			return;
		byte[] data = (byte[])null;
		try{
			data = ((String)args[0]).getBytes(encodding);
		}
		catch(Exception e){
			returner[2] = new String [] {"503","Source data character encodding fail, " + e.toString()};
			return;
		}
		
		try {
			MimeBodyPart msgBodyPart =SMIMEPackager.loadMessage(data);
			SMIMEContentType contentType = new SMIMEContentType(msgBodyPart.getContentType());
			// Two checks in order: the content type must be within the supported length, then it
			// must be a signing type.
			if(SMIMEContentType.isInLength(contentType)){
				if(SMIMEContentType.isInSigningLength(contentType)){
					CMSSignedData signedData = smimePackager.getSignedData(msgBodyPart,contentType);
					try{
						smimePackager.sMimeVerify(signedData);
						MimeBodyPart dataPart = SMIMEPackager.getMessageContent(signedData);
						ByteArrayOutputStream dataBuff = new ByteArrayOutputStream();
						dataPart.writeTo(dataBuff);
						ContentType dataContentType = new ContentType(dataPart.getContentType());
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						// For multipart content only the first part whose type matches
						// DATA_CONTENT_TYPE is copied; single-part content is copied whole,
						// whatever its type.
						if(dataContentType.getPrimaryType().equalsIgnoreCase("Multipart")){
							MimeMultipart mmp = (MimeMultipart)dataPart.getContent();
							for(int i =0;i<mmp.getCount();i++){
								BodyPart mbp = mmp.getBodyPart(i);
								ContentType partContentType = new ContentType(mbp.getContentType());
								if(partContentType.match(GWInterface.DATA_CONTENT_TYPE)){
									InputStream in = new BufferedInputStream(mbp.getInputStream());
									// Copies in blocks of at most 64 bytes sized by available().
									// Example: a 150-byte stream whose available() reports the
									// remaining count is copied as 64, 64 and 22 bytes.
									int maxBlockSize = 2*32;
									while (in.available() > 0) {
										int blockSize = Math.min(in.available(), maxBlockSize);
										byte[] block = new byte[blockSize];
										in.read(block, 0, blockSize);
										buffer.write(block);
									}
									in.close();
									break;
								}
							}
						}
						else{
							InputStream in = new BufferedInputStream(dataPart.getInputStream());
							int maxBlockSize = 2*32;
							while (in.available() > 0) {
								int blockSize = Math.min(in.available(), maxBlockSize);
								byte[] block = new byte[blockSize];
								in.read(block, 0, blockSize);
								buffer.write(block);
							}
							in.close();
						}
						// An empty buffer means nothing was copied, so the whole data part is
						// returned as text with code 545 to show what was received.
						if(buffer.size()>0)
							returner[2] = new String [] {"0",new String(buffer.toByteArray(), encodding)};
						else
							returner[2] = new String [] {"545","XML Data Part not found in content:\n"+dataBuff.toString(encodding)};
					}
					catch(CMSSignatureVerifyException e){
						returner[2] = new String [] {"543"," Signature verification fail, " + e.toString()};
					}
					catch(CMSSignerInfoNotValidateException e){
						returner[2] = new String [] {"544"," Signature not validate, " + e.getMessage()};
					}
				}
				else{
					returner[2] = new String [] {"546","Can not operate encryption message, not implement yet"};
				}
			}
			else{
				returner[2] = new String [] {"541",contentType.getBaseType()+" Content type is out of support length"};
			}
		}
		catch(Exception e){
			returner[2] = new String [] {"540","S-MIME Message reading fail, "+ getErrorString(e)};
		}
		// The trace is written after processing, whatever the result.
		if(args.length ==2)traceFile(args[1], data);
	}
	
	/**
	 * args[0] is a Base64 DER certificate, and this needs no booted store. On success returner[2]
	 * holds 17 entries: status, subject DN, issuer DN, subject CN, O, OU, ST, L, street, C and
	 * email, issuer CN, serial, notBefore and notAfter as MM/dd/yyyy, tax id, and the Base64 DER
	 * issuer-and-serial structure. Any failure while reading fields gives 531.
	 */
	public static void getCertInfo(byte[] rawBytes, int[] rawInts, double[] rawDoubles, String[] args, Object[] returner) {
		if (!verifyParam(args, 1, returner))
			return;
		byte[] data = (byte[])null;
		try{
			data = BASE64DecoderStream.decode(args[0].getBytes(encodding));
		}
		catch(Exception e){
			returner[2] = new String [] {"503","Source data character encodding fail, " + e.toString()};
			return;
		}
		try {
			SimpleDateFormat dFormat =new SimpleDateFormat("MM/dd/yyyy");
			CertProfile cert = CertProfile.getInstance(data);
			X509Certificate xCert = cert.getX509Cert();
			DName subjectName = cert.getSubjectDN();
			DName issuerName = cert.getIssuerDN();
			String [] rtn = new String[17];
			rtn[0] = "0";
			rtn[1] = new String(xCert.getSubjectX500Principal().toString().getBytes(), encodding);
			rtn[2] = new String(xCert.getIssuerX500Principal().toString().getBytes(), encodding);
			rtn[3] = new String(subjectName.getCommonName().getBytes(), encodding);
			rtn[4] = new String(subjectName.getOrganizationName().getBytes(), encodding);
			rtn[5] = new String(subjectName.getOrganizationalUnitName().getBytes(), encodding);
			rtn[6] = new String(subjectName.getStateOrProvinceName().getBytes(), encodding);
			rtn[7] = new String(subjectName.getLocalityName().getBytes(), encodding);
			rtn[8] = new String(subjectName.getStreetAddressName().getBytes(), encodding);
			rtn[9] = new String(subjectName.getCountryName().getBytes(), encodding);
			rtn[10] = new String(subjectName.getEMailAddress().getBytes(), encodding);
			rtn[11] = new String(issuerName.getCommonName().getBytes(), encodding);
			rtn[12] = new String(cert.getSerialNumber().toString().getBytes(), encodding);
			rtn[13] = new String(dFormat.format(xCert.getNotBefore()).getBytes(), encodding);
			rtn[14] = new String(dFormat.format(xCert.getNotAfter()).getBytes(), encodding);
			String ou = subjectName.getOrganizationalUnitName();
			String taxID = "";
			// Example: OU "TAXID:12345" contains the prefix, and substring(6) yields "12345"; an
			// OU without the prefix leaves taxID empty.
			if(ou.indexOf(TAXID_PREFIX)>-1){
				taxID = ou.substring(TAXID_PREFIX.length(),ou.length());
			}
			rtn[15] = new String(taxID.getBytes(), encodding);
			CMSIssuerAndSerialNumber iasn = new CMSIssuerAndSerialNumber(xCert);
			// Encodes the issuer and serial as an ASN.1 structure, then as Base64, so callers get
			// a compact printable certificate identifier.
			rtn[16] = new String(BASE64EncoderStream.encode(ASN1Util.encode(iasn)),encodding);
			returner[2] =rtn;
		} catch (Exception e) {
			returner[2] = new String [] {"531","X.509 Certificate data reading fail, " + e.toString()};
		}
		// The trace receives the decoded certificate bytes, not the Base64 text.
		if(args.length ==2)traceFile(args[1], data);
	}

	/**
	 * Works in three stages: decrypt the envelope with the store's key, parse the decrypted bytes
	 * as signed data and take its content, then check each signer. Each stage maps failures to its
	 * own exception type. The list holds the content first, then certificate, signature and
	 * signing time for each signer.
	 */
	protected static List openEnvelopeAndVerifyProcess(byte[] doc) throws GWInvalidateEnvelopedDataException,GWInvalidateSignedDataException, GWCRLVerificationFailException,GWInvalidateSignatureException {
		byte[] signedBytes;
		try {
			ByteArrayInputStream bn = new ByteArrayInputStream(doc);
			RawEnvelopedData envelopedData = packager.importEnvelopedData(bn);
			bn.close();

			byte[] envContent = packager.openEnvelopedData(envelopedData);
			signedBytes = packager.getData(envContent);
		} catch (Exception e) {
			throw new GWInvalidateEnvelopedDataException(getErrorString(e));
		}

		ArrayList rtns = new ArrayList();
		RawSignedData signedData;
		try {
			ByteArrayInputStream signIn = new ByteArrayInputStream(signedBytes);
			signedData = packager.importSignedData(signIn);
			signIn.close();
			// The extracted content is added before any signer is checked, so it is always the
			// list's first item.
			rtns.add(packager.getData(signedData));
		} catch (Exception e) {
			throw new GWInvalidateSignedDataException(e);
		}

		try {
			Iterator signers = signedData.getSigners();
			if ((signers != null) && (signers.hasNext())) {
				while (signers.hasNext()) {
					RawSignerInfo sgn = (RawSignerInfo) signers.next();
					CertProfile cert = sgn.getSignerCertificate();
					rtns.add(BASE64EncoderStream.encode(cert.getBytes()));
					rtns.add(BASE64EncoderStream.encode(sgn.getSignature()));
					rtns.add(sgn.getSigningTime().getBytes());
					// CRL failures are ignored unless cRLVerification is true; other verification
					// failures always propagate and end the loop.
					try {
						packager.signerVerify(signedData, cert);
					} catch (SecurePackageCRLException e) {
						if (cRLVerification)
							throw e;
					}
				}
			} else {
				// Data with no signers is rejected as an invalid signature rather than returned
				// unverified.
				throw new GWInvalidateSignatureException("There are no any signature in data.");
			}
		} catch (SecurePackageCRLException e) {
			throw new GWCRLVerificationFailException(e.getMessage());
		} catch (SecurePackageVerifyFailException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		} catch (SignatureException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		} catch (CertPackageException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		}
		return rtns;
	}

	/**
	 * Returns the decrypted content and the store's default certificate in Base64; any failure
	 * becomes GWInvalidateEnvelopedDataException.
	 */
	protected static List openEnvelopeProcess(byte[] doc)throws GWInvalidateEnvelopedDataException {
		ArrayList rtns = new ArrayList();
		try {
			ByteArrayInputStream bn = new ByteArrayInputStream(doc);
			RawEnvelopedData envelopedData = packager.importEnvelopedData(bn);
			bn.close();
			byte[] envContent = packager.openEnvelopedData(envelopedData);
			rtns.add(packager.getData(envContent));
			rtns.add(BASE64EncoderStream.encode(packager.getDefaultCertificate().getBytes()));
		} catch (Exception e) {
			throw new GWInvalidateEnvelopedDataException(e);
		}
		return rtns;
	}
	
	/**
	 * Same signer checks as the verify stage of openEnvelopeAndVerifyProcess, but the input is
	 * signed data directly and the first list item is the input document unchanged.
	 */
	protected static List verifyProcess(byte[] doc)throws GWInvalidateSignedDataException, GWCRLVerificationFailException,GWInvalidateSignatureException{
		ArrayList rtns = new ArrayList();
		RawSignedData signedData;
		try {
			ByteArrayInputStream signIn = new ByteArrayInputStream(doc);
			signedData = packager.importSignedData(signIn);
			signIn.close();
			rtns.add(doc);
		} catch (Exception e) {
			throw new GWInvalidateSignedDataException(e);
		}

		try {
			Iterator signers = signedData.getSigners();
			if ((signers != null) && (signers.hasNext())) {
				while (signers.hasNext()) {
					RawSignerInfo sgn = (RawSignerInfo) signers.next();
					CertProfile cert = sgn.getSignerCertificate();
					rtns.add(BASE64EncoderStream.encode(cert.getBytes()));
					rtns.add(BASE64EncoderStream.encode(sgn.getSignature()));
					rtns.add(sgn.getSigningTime().getBytes());
					try {
						packager.signerVerify(signedData, cert);
					} catch (SecurePackageCRLException e) {
						if (cRLVerification)
							throw e;
					}
				}
			} else {
				throw new GWInvalidateSignatureException("There are no any signature in data.");
			}
		} catch (SecurePackageCRLException e) {
			throw new GWCRLVerificationFailException(e.getMessage());
		} catch (SecurePackageVerifyFailException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		} catch (SignatureException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		} catch (CertPackageException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		}
		return rtns;
	}

	/**
	 * Signs doc with the packager's key and returns the exported signed data first, then
	 * certificate, signature and algorithm name for each signer. Any exception from signData
	 * becomes GWSignatureSigningFailException.
	 */
	protected static List signingProcess(byte[] doc) throws GWInvalidateEnvelopedDataException,GWSignatureSigningFailException, GWCRLVerificationFailException,GWInvalidateSignatureException {
		ArrayList rtns = new ArrayList();

		try {
			RawSignedData signedData;
			try {
				signedData = packager.signData(doc);
			} catch (Exception e) {
				throw new GWSignatureSigningFailException(e.getMessage());
			}
			rtns.add(packager.exportSignedData(signedData));

			Iterator signers = signedData.getSigners();
			while (signers.hasNext()) {
				RawSignerInfo sgn = (RawSignerInfo) signers.next();
				CertProfile cert = sgn.getSignerCertificate();
				rtns.add(BASE64EncoderStream.encode(cert.getBytes()));
				rtns.add(BASE64EncoderStream.encode(sgn.getSignature()));
				rtns.add(sgn.getAlgorithm().getAlgorithmName().getBytes());
			}
		} catch (CertPackageException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		} 
		catch (SecurePackageInvalidDataException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		}
		return rtns;
	}
	
	/**
	 * Encrypts doc for recpCert; the list holds only the exported enveloped data.
	 */
	protected static List envelopeProcess(byte[] doc,CertProfile recpCert) throws GWInvalidateEnvelopedDataException,GWSignatureSigningFailException, GWCRLVerificationFailException,GWInvalidateSignatureException {
		ArrayList rtns = new ArrayList();
		try {
			RawEnvelopedData envelopedData;
			try {
				envelopedData = packager.envelopeData(doc,recpCert);
			} catch (Exception e) {
				throw new GWSignatureSigningFailException(e.getMessage());
			}
			rtns.add(packager.exportEnvelopedData(envelopedData));
		}
		catch (SecurePackageInvalidDataException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		}
		return rtns;
	}

	/**
	 * Signs first, exports the signed data, and envelopes that export for recp, so a recipient
	 * must decrypt before verifying. The list holds the exported envelope and the recipient
	 * certificate in Base64.
	 */
	protected static List signingAndEnvelopeProcess(byte[] doc ,CertProfile recp)throws GWInvalidateEnvelopedDataException,GWSignatureSigningFailException, GWCRLVerificationFailException,GWInvalidateSignatureException {
		ArrayList rtns = new ArrayList();
		try {
			RawSignedData signedData;
			try {
				signedData = packager.signData(doc);
			} catch (Exception e) {
				throw new GWSignatureSigningFailException(e.getMessage());
			}
			
			RawEnvelopedData envelopedData;
			try {
				envelopedData = packager.envelopeData(packager.exportSignedData(signedData), recp);
			} catch (Exception e) {
				throw new GWSignatureSigningFailException(e.getMessage());
			}
			
			rtns.add(packager.exportEnvelopedData(envelopedData));
			rtns.add(BASE64EncoderStream.encode(recp.getBytes()));
		}
		catch (CertPackageException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		} 
		catch (SecurePackageInvalidDataException e) {
			throw new GWInvalidateSignatureException(e.getMessage());
		}
		return rtns;
	}
	
	/**
	 * Builds the error detail sent back to callers: the exception text, then the printed stack
	 * trace, then each stack frame again, each ending with "\n\r".
	 */
	protected static String getErrorString(Exception e) {
		String error = e.toString() + "\n\r";
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(buff);
		e.printStackTrace(writer);
		writer.flush();
		error += buff.toString();
		StackTraceElement[] staks = e.getStackTrace();
		for (int i = 0; i < staks.length; i++) {
			error += staks[i].toString() + "\n" + "\r";
		}
		return error;
	}

	/**
	 * Writes data decoded as ISO-8859-1 to filename, replacing any existing file. Names of 7
	 * characters or fewer are skipped, e.g. "out.txt" (7) is ignored while "out1.txt" (8) is
	 * written, and write errors are ignored.
	 */
	protected static void traceFile(String filename, byte[] data) {
		if (filename == null || filename.length() <= 7)
			return;
		try {
			File traceFile = new File(filename);
			FileWriter out = new FileWriter(traceFile);
			out.write(new String(data, encodding));
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Checks run in order: a null array, then the first null element by index, then the count.
	 * Example: args {"a", null} with requiredParams 1 fails with "Argument #1 was null" although
	 * one argument would be enough. Arguments beyond the required count are accepted.
	 */
	protected static boolean verifyParam(String[] args, int requiredParams,
			Object[] returner) {
		if (args == null) {
			returner[2] = new String[]{"501","No any required parameters supplied."};
			return false;
		}

		int fgr = -1;
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				fgr = i;
				break;
			}
		}
		if (fgr > -1) {
			returner[2] = new String[]{"501","Argument #" + fgr + " was null"};
			return false;
		}

		if (args.length < requiredParams) {
			returner[2] = new String[]{"501","There are any required parameters was not supplied"};
			return false;
		}

		return true;
	}

	/**
	 * Command-line driver taking cmd, agent id, PIN and input file, then optionally CA name and
	 * serial in args[4] and args[5]. It boots, reads the file, runs the command, and on status 0
	 * writes result entry 1 to the input name plus ".out".
	 */
	public static void main(String[] args) throws Exception {
		if(args.length < 4){
			usages();
			System.exit(1);
		}
		try {
			String cmd =args[0];
			String user =args[1];
			String password =args[2];
			String filein =args[3];
			String [] authen = new String [] {user,password};
			Object [] return1 = new Object[4];
			Object [] return2 = new Object[4];
			Object [] return3 = new Object[4];
			System.out.println("Start the Gateway Process:"+
					Utils.getWacthTime());
			startProcess(null,null,null,authen,return1);
			String [] starts = (String [])return1[2] ;
			for(int i=0;i<starts.length;i++){
				System.out.println(starts[i]);
			}
			System.out.println(" ");
			System.out.println("Load input file:"+
					Utils.getWacthTime());
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			FileInputStream inFile =new FileInputStream(filein);
			int maxBlockSize = 512;
			// Reads in blocks of at most 512 bytes sized by available(). Example: a 1200-byte file
			// is read as 512, 512 and 176 bytes, then available() is 0, the zero-length read
			// returns 0, and the loop ends.
			int buffSize = Math.min(inFile.available(), maxBlockSize);
			byte[] block = new byte[buffSize];
			int bytesRead= inFile.read(block, 0, buffSize);
			while (bytesRead > 0) {
				buffer.write(block);
				buffSize = Math.min(inFile.available(), maxBlockSize);
				block = new byte[buffSize];
				bytesRead= inFile.read(block, 0, buffSize);
			}
			inFile.close();
			if(buffer.size()<=0){
				System.out.println("File contain no data ...");
				System.exit(1);
			}
			String data = new String(buffer.toByteArray(),encodding);
			String recp =null;
			// The recipient is built as "<args[4]> - <args[5]>" only when at least six arguments
			// are given, matching the format the envelope entry points split.
			if(args.length>5){
				recp = args[4] + " - "+args[5];
			}
			System.out.println("	 file loaded "+
					Utils.getWacthTime());
			System.out.println(" ");
			
			System.out.println("Process PKI Function:");
			// Commands are compared without regard to case; the checks are independent, but only
			// one can match since the names differ.
			if(cmd.equalsIgnoreCase("Sign")){
				String [] params = new String [] {data};
				System.out.println("	*Start signature signing process ["+
						Utils.getWacthTime() +"]");
				signingProcess(null,null,null,params,return2);
			}
			if(cmd.equalsIgnoreCase("Verify")){
				String [] params = new String [] {data};
				System.out.println("	*Start signature verify process ["+
						Utils.getWacthTime() +"]");
				verifyProcess(null,null,null,params,return2);
			}
			if(cmd.equalsIgnoreCase("Open")){
				String [] params = new String [] {data};
				System.out.println("	*Start open enveloped and signature verify process ["+
						Utils.getWacthTime() +"]");
				cryptoProcess(null,null,null,params,return2);
			}
			if(cmd.equalsIgnoreCase("SignEnv")){
				if(recp ==null){
					GWInterface.usages();
					System.out.println("The operation required recipients as the certificate name");
					System.exit(1);
				}
				String [] params = new String [] {data,recp};
				System.out.println("	*Start signature signing and envelope process ["+
						Utils.getWacthTime() +"]");
				signAndEnvelopeProcess(null,null,null,params,return2);
			}
			if(cmd.equalsIgnoreCase("Env")){
				if(recp ==null){
					GWInterface.usages();
					System.out.println("The operation required recipients as the certificate name");
					System.exit(1);
				}
				String [] params = new String [] {data,recp};
				System.out.println("	*Start envelope process ["+
						Utils.getWacthTime() +"]");
				envelopeProcess(null,null,null,params,return2);
			}
			if(cmd.equalsIgnoreCase("EnvN")){
				if(recp ==null){
					GWInterface.usages();
					System.out.println("The operation required recipients as the certificate name");
					System.exit(1);
				}
				String [] params = new String [] {data,recp};
				System.out.println("	*Start envelope with CA Nic name process ["+
						Utils.getWacthTime() +"]");
				envelopeProcessByCANicName(null,null,null,params,return2);
			}
			
			// return2 is the array allocated above, so results are read from its third element.
			if(return2 ==null){
				System.out.println("! Operation fail ");
			}
			else{
				String [] result = (String [])return2[2];
				// Only entry 1 is exported; signer details returned after it are not written to
				// the output file.
				if(result.length>1){
					String errorCode = result[0];
					String outData = result[1];
					if(errorCode.equals("0")){
						System.out.println("	*Finished pki operation ["+
								Utils.getWacthTime() +"]");
						String outfile = filein + ".out";
						System.out.println(" ");
						System.out.println("Export file " +outfile+ " "+Utils.getWacthTime());
						FileOutputStream fout = new FileOutputStream(outfile);
						fout.write(outData.getBytes(encodding));
						fout.close();
						System.out.println("	 Finished export " +outfile+ " "+Utils.getWacthTime());
					}
					else{
						System.out.println("! Error code:" + errorCode + ", " + outData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints command-line help to standard output.
	 */
	public static void usages() {
		System.out.println("Gate Way Interface CGI");
		System.out.println("Usages:");
		System.out
				.println(" GWInterface <cmd> <agent id> <pin> <filein> [fileout] [CA Subject|CA Nic Name] [Cert SN]");
		System.out
				.println("  cmd - command such as: Sign, SignEnv, Env, EnvN, SignEnvN");
		System.out.println("        Sign = Signature Signing");
		System.out.println("        SignEnv = Signature Signing and then Envelope");
		System.out.println("        SignEnvN = Signature eigning and then envelope by specific CA Nic Name");
		System.out.println("        Env = Envelope ");
		System.out.println("        EnvN = Envelope by specific CA Nic Name");
		System.out.println("  filein - Input file ");
		System.out.println("  fileout - Output result file ");
		System.out.println("  CerrtID - Certificate ID in following systax: ");
		System.out.println("        1.Fully Issuer and Serial Number as:<Issuer Subject Name> - <SN>");
		System.out.println("          Sample :CN=TOT Root CA, O=TOT Corporation, OU=Certificate Authority - 100901");
		System.out.println("        2.CA Nic name and Serial Number as:<CA Nic name> - <SN>");
		System.out.println("          Sample :TOT - 100901");
	}
}
