/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's Misc helpers used by the token viewer.
 */
package com.entegrity.jsdp.utils;

import java.util.Iterator;
import java.util.Vector;

public class Misc {

	/** every occurrence of from replaced by to, literally */
	public static String replace(String s, String from, String to) {
		return s.replace(from, to);
	}

	public static Vector toVector(Iterator iter) {
		Vector v = new Vector();
		while (iter.hasNext())
			v.add(iter.next());
		return v;
	}
}
