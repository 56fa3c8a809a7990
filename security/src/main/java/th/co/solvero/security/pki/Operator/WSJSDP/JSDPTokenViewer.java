/*
 * Builds a plain-text report of a token's contents for display. getInfo walks four sections in
 * turn: token properties, keys, certificates and data objects. Each section has its own try block,
 * so a failure in one appends a marker line and the rest still print. Entries are formatted
 * through Formatter, and private toString overloads turn certificates and raw data bytes into
 * text.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import com.entegrity.jsdp.security.token.Token;
import com.entegrity.jsdp.security.token.TokenCertificateEntry;
import com.entegrity.jsdp.security.token.TokenException;
import com.entegrity.jsdp.security.token.TokenProperties;
import com.entegrity.jsdp.utils.Formatter;
import com.entegrity.jsdp.utils.Misc;

import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Simple viewer for PKCS#11 Token. 
 */
public class JSDPTokenViewer {

	/**
	 * Platform line separator, used to end lines and to normalise certificate text.
	 */
	private static String ns = System.getProperty("line.separator");

	private Token token;

	protected JSDPTokenViewer(Token token) {
		this.token = token;
	}

	private String toString(Properties prop) {
		StringBuffer buf = new StringBuffer();
		// A TreeSet sorts the "key = value" lines and drops exact duplicates, so properties b=2
		// and a=1 print as "a = 1" then "b = 2".
		TreeSet lines = new TreeSet();
		for (Enumeration enu = prop.propertyNames(); enu.hasMoreElements();) {
			String key = (String) enu.nextElement();
			String val = prop.getProperty(key);
			lines.add(key + " = " + val);
		}
		for (Iterator iter = lines.iterator(); iter.hasNext();) {
			String line = (String) iter.next();
			buf.append(line + ns);
		}
		return buf.toString();
	}

	private String toString(Key key) {
		StringBuffer buf = new StringBuffer();
		buf.append(Formatter.toEntry("Class", key.getClass().getName()));
		buf.append(Formatter.toEntry("Content", key.toString()));
		return buf.toString();
	}

	private String toString(Certificate cert) {
		StringBuffer buf = new StringBuffer();
		// Certificate text is first converted to the platform separator, then doubled separators
		// are collapsed to single ones.
		String info = Misc.replace(cert.toString(), "\n", ns);
		info = Misc.replace(info, ns + ns, ns);
		buf.append(info);
		// Only X.509 certificates get the extra Extension section, which reports whether any
		// critical extension is unsupported.
		if (cert instanceof X509Certificate) {
			X509Certificate x509Cert = (X509Certificate) cert;
			buf.append("Extension" + ns);
			String unsuppExt = x509Cert.hasUnsupportedCriticalExtension() ? "True" : "False";
			buf.append(Formatter.indent(Formatter.toEntry("Has unsupported critical extension", unsuppExt)));
		}
		return buf.toString();
	}

	private String toString(byte[] byteArray) {
		return toString(byteArray, 0, byteArray.length, ":");
	}

	private String toString(byte[] byteArray, int off, int len, String delimiter) {
		// Clamps the length to the bytes left after the offset, e.g. a 4-byte array with off 1 and
		// len 10 prints 3 bytes.
		if (byteArray.length < (off + len)) {
			len = byteArray.length - off;
		}
		StringBuffer sb = new StringBuffer(2 * len);
		// The delimiter goes between bytes only, so {0x0A, 0xFF} with ":" gives "0A:FF".
		boolean first = true;
		for (int i = 0; i < len; i++) {
			if (first) {
				first = false;
			} else {
				sb.append(delimiter);
			}
			sb.append(toString(byteArray[off + i]));
		}
		return sb.toString();
	}

	private String toString(byte b) {
		StringBuffer sb = new StringBuffer(2);
		// Masking before the shift keeps the nibble in 0–15 despite byte sign extension: for 0xFF
		// (int -1), (-1 & 0xF0) >> 4 is 15, printed as 'F'.
		int h = (b & 0xF0) >> 4;
		int l = b & 0xF;
		// Nibbles 10–15 map to 'A'–'F' and lower ones to '0'–'9', giving two uppercase hex digits
		// per byte.
		sb.append(new Character((char) ((h > 9) ? ('A' + h - 10) : ('0' + h))));
		sb.append(new Character((char) ((l > 9) ? ('A' + l - 10) : ('0' + l))));
		return sb.toString();
	}

	public String getInfo() {
		StringBuffer buf = new StringBuffer();

		try {
			TokenProperties tp = token.getTokenProperties();
			buf.append(Formatter.toEntry("Token type", tp.isHardwareToken() ? "Hardware" : "Software"));
			buf.append(Formatter.toEntry("Has protected authentication path",
					tp.hasProtectedAuthenticationPath() ? "yes" : "no"));
			buf.append(Formatter
					.toEntry("Has random number generator", tp.hasRandomNumberGenerator() ? "yes" : "no"));
			buf.append(Formatter.toEntry("Supported mechanisms",
					Misc.toVector(tp.getSupportedMechanisms().iterator()).toArray()));
		} catch (TokenException ex) {
			buf.append("*** Failed to get token properties" + ns);
		}

		try {
			Hashtable tbl = token.getKeys();
			Enumeration enu = tbl.keys();
			while (enu.hasMoreElements()) {
				String alias = (String) enu.nextElement();
				Key key = (Key) tbl.get(alias);

				// Only the alias and algorithm are shown for each key; key content is not printed.
				String entry = Formatter.toEntry("Alias", alias) + Formatter.toEntry("Algo", key.getAlgorithm());

				buf.append(Formatter.toEntry("Key Object", entry));
			}
		} catch (TokenException ex) {
			buf.append("*** Failed to get key objects from token." + ns);
		}

		try {
			Hashtable tbl = token.getCertificates();
			Enumeration enu = tbl.keys();
			while (enu.hasMoreElements()) {
				String alias = (String) enu.nextElement();
				TokenCertificateEntry entry = (TokenCertificateEntry) tbl.get(alias);
				Certificate cert = entry.getCertificate();

				// Each certificate entry also shows its trusted flag and the full certificate text
				// from the toString overload above.
				String str = Formatter.toEntry("Alias", alias) + Formatter.toEntry("Trusted", entry.isTrusted() ? "yes" : "no")
						+ Formatter.toEntry("Certificate", this.toString(cert));
				buf.append(Formatter.toEntry("Certificate Object", str));
			}
		} catch (TokenException ex) {
			buf.append("*** Failed to get certificates objects from token" + ns);
		}

		try {
			Hashtable tbl = token.getDataObjects();
			Enumeration enu = tbl.keys();
			while (enu.hasMoreElements()) {
				String alias = (String) enu.nextElement();
				// Data object values are cast to byte arrays and printed as colon-separated hex.
				byte[] data = (byte[]) tbl.get(alias);
				String entry = Formatter.toEntry("Alias", alias) + Formatter.toEntry("Data", this.toString(data));
				buf.append(Formatter.toEntry("Data Object", entry));
			}
		} catch (TokenException ex) {
			buf.append("*** Failed to get key objects from token" + ns);
		}

		return buf.toString();
	}
}
