/*
 * Decodes and encodes the extended key usage extension as a SEQUENCE of object identifiers,
 * keeping only the six purposes it knows about. Each known OID has a fixed index, shared by the
 * oids and pureposes arrays, and a BitSet records which indexes are present. getInstance first
 * strips an OCTET STRING wrapper and then hands the inner bytes to the Template. The Template
 * builds the instance through the SEQUENCE constructor, which calls enable for each element.
 * Encoding rebuilds a SEQUENCE from the set bits in index order.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.OIDs;

public class ExtendedKeyUsages implements ASN1Value {
	public static OBJECT_IDENTIFIER SERVER_AUTHEN = new OBJECT_IDENTIFIER( OIDs.kpServerAuth); 
	public static OBJECT_IDENTIFIER CLIENT_AUTHEN = new OBJECT_IDENTIFIER( OIDs.kpclientAuth); 
	public static OBJECT_IDENTIFIER CODE_SIGNING = new OBJECT_IDENTIFIER( OIDs.kpCodeSigning); 
	public static OBJECT_IDENTIFIER EMAIL_PROTECTION = new OBJECT_IDENTIFIER( OIDs.kpEmailProtection); 
	public static OBJECT_IDENTIFIER TIMESTAMPING = new OBJECT_IDENTIFIER( OIDs.kpTimeStamping); 
	public static OBJECT_IDENTIFIER OCSP_SIGNING = new OBJECT_IDENTIFIER( OIDs.kpOCSPSigning); 
	
	
	/**
	 * Parallel to pureposes: oids[i] and pureposes[i] describe the same usage, and bit i of map
	 * marks it as present.
	 */
	private OBJECT_IDENTIFIER[] oids;
	private String[] pureposes;
	private BitSet map = new BitSet(6);
	
	private ExtendedKeyUsages() {
		oids = new OBJECT_IDENTIFIER[]{SERVER_AUTHEN,CLIENT_AUTHEN,CODE_SIGNING,EMAIL_PROTECTION,TIMESTAMPING,OCSP_SIGNING};	
		pureposes = new String[]{"ServerAuthen","ClientAuthen","CodeSigning","sMIME","Timestamping","OCSPSigning"};
	}


	/**
	 * Every element must be an OBJECT_IDENTIFIER; any other element type fails the cast with
	 * ClassCastException.
	 */
	ExtendedKeyUsages(SEQUENCE seq) {
		this();
		for (int s = 0; s < seq.size(); s++) {
			enable((OBJECT_IDENTIFIER) seq.elementAt(s));
		}
	}

	/**
	 * OIDs that are not in the known list are ignored, and enabling the same OID twice leaves a
	 * single bit set.
	 */
	public void enable(OBJECT_IDENTIFIER oid) {
		for (int o = 0; o < oids.length; o++) {
			if (oids[o].equals(oid)) {
				map.set(o);
				break;
			}
		}
	}
	
	/**
	 * Names come out in array order, not input order, so an input of OCSP signing then server
	 * authentication gives "ServerAuthen, OCSPSigning".
	 */
	public String getKeyPurePoses()
	{
		String rtn = "";
		for (int k = 0;k < map.size();k++)
		if (map.get(k))
		{
			if (rtn.length() > 0)
				rtn += ", ";
			rtn += pureposes[k];
		}
		return rtn;
	}

	/**
	 * The bytes are expected to be a DER OCTET STRING whose contents are the DER SEQUENCE of
	 * purposes.
	 */
	public static ExtendedKeyUsages getInstance(byte[] bytes)
			throws InvalidBERException {
		OCTET_STRING oc = (OCTET_STRING) ASN1Util.decode(
				OCTET_STRING.getTemplate(), bytes);
		ExtendedKeyUsages.Template reader = new ExtendedKeyUsages.Template();
		return (ExtendedKeyUsages) ASN1Util.decode(reader, oc.toByteArray());
	}
	  
	public static final Tag TAG = SEQUENCE.TAG;

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		// map.size() can exceed six, but only bits 0 to 5 are ever set, so oids[k] is reached only
		// for known indexes.
		for (int k = 0; k < map.size(); k++)
			if (map.get(k))
				seq.addElement(oids[k]);
		seq.encode(implicit, ostream);
	}

	public static class Template implements ASN1Template {

		@Override
		public boolean tagMatch(Tag tag) {
			return ExtendedKeyUsages.TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException,
				InvalidBERException {
			return decode(ExtendedKeyUsages.TAG, istream);
		}

		@Override
		public ASN1Value decode(Tag implicit, InputStream istream)
				throws IOException, InvalidBERException {
			SEQUENCE.OF_Template seqq = new SEQUENCE.OF_Template(
					OBJECT_IDENTIFIER.getTemplate());
			SEQUENCE seq = (SEQUENCE) seqq.decode(implicit, istream);
			return new ExtendedKeyUsages(seq);
		}
	}

}
