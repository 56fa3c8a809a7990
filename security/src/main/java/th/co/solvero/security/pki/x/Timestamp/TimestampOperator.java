/*
 * Builds timestamp requests and sends them to a timestamp authority, using the secure operator and
 * trusted policy taker that the Room supplies at construction. Each request is a
 * TimestampRequestInfo that carries a digest, its algorithm, a fresh 64-bit nonce from genNonce
 * and a flag asking for the authority's certificate. getTSR hashes raw data first and hands the
 * result to genTSR, which only builds the request. sign builds a request the same way, looks up
 * the TIMESTAMP service through the policy taker, sends the request with the inherited transfer
 * method and returns the response package.
 */
package th.co.solvero.security.pki.x.Timestamp;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;

import org.mozilla.jss.asn1.InvalidBERException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.TrustedPolicyTaker;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.Packaging.RawDigestInfo;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.DestinationDefineFailException;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.OnlineRequestFailException;
import th.co.solvero.security.pki.x.OnlineResponseFailException;
import th.co.solvero.security.pki.x.OnlineTransportFailException;
import th.co.solvero.security.pki.x.PKITrnsPackage;
import th.co.solvero.security.pki.x.PKIXSecureOperator;

public class TimestampOperator extends PKIXSecureOperator {

	private SecureOperator oper;
	private TrustedPolicyTaker policyTaker;

	public static ServiceName SERVICE = ServiceName.TIMESTAMP;

	public TimestampOperator(Room room) throws AlgorithmSupportException,
			EntryNotFoundException {
		super(room);
		oper = room.getSecureOperator();
		policyTaker = room.getTrustedPolicyTaker();

	}

	/**
	 * Fills 8 random bytes and reads them as an unsigned BigInteger (signum 1), so the nonce
	 * always lies between 0 and 2^64-1. The current time in milliseconds is passed to setSeed
	 * before the bytes are drawn.
	 */
	protected BigInteger genNonce() throws NoSuchAlgorithmException {
	
		SecureRandom rand = oper.getCryptoOperator().getSecureRandom(); 
	    byte[] serialBytes = new byte[8]; //64 Bit
	    byte[] seed = BigInteger.valueOf(Calendar.getInstance().getTimeInMillis()).toByteArray();
	    rand.setSeed(seed);
	    rand.nextBytes(serialBytes);
	    return new BigInteger(1, serialBytes);
	    
	}

	public TimestampRequestInfo genTSR(RawDigestInfo digestInfo)
			throws ASN1Exception, NoSuchAlgorithmException {
		byte[] digest = digestInfo.getDigest();
		AlgorithmProfile digestAlg = digestInfo.getAlgorithm();
		BigInteger nonce = genNonce();
		try {
			return new TimestampRequestInfo(digest, digestAlg, nonce, true);
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e);
		}
	}

	public TimestampRequestInfo getTSR(byte[] rawData, AlgorithmProfile digestAlg)
			throws ASN1Exception, NoSuchAlgorithmException {
		// The hash is computed with the caller's AlgorithmProfile, and the same profile is stored
		// with the digest in the RawDigestInfo passed on.
		MessageDigest md = oper.getCryptoOperator().getMessageDigest(digestAlg);
		byte[] digest = md.digest(rawData);
		return genTSR(new RawDigestInfo(digest, digestAlg));
	}

	public TimestampResponseInfo sign(
			byte[] digest, AlgorithmProfile digestAlgo) throws OnlineRequestFailException,
			OnlineResponseFailException, OnlineTransportFailException {
		// Failures in the service lookup, nonce or encoding become OnlineRequestFailException,
		// while an IOException raised anywhere in this block becomes OnlineResponseFailException.
		try {
			AuthorityService dest = policyTaker.getService(null, SERVICE);
			BigInteger nonce = genNonce();
			TimestampRequestInfo reqInfo = new TimestampRequestInfo(digest, digestAlgo, nonce, true);
			PKITrnsPackage trnsPkg = transfer(reqInfo, dest);
			// The cast expects the transfer layer to have produced a TimestampResponseInfo; any
			// other type throws ClassCastException here.
			return (TimestampResponseInfo) trnsPkg.getResponsePackage();
		} catch (DestinationDefineFailException e) {
			throw new OnlineRequestFailException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new OnlineRequestFailException(e.getMessage());
		} catch (InvalidBERException e) {
			throw new OnlineRequestFailException(e.getMessage());
		} catch (IOException e) {
			throw new OnlineResponseFailException(" System error IO Exception "+e.getMessage());
		}
	}
}
