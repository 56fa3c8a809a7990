/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's ByteBuffer helper; only toHex is used (to build token aliases).
 */
package com.entegrity.jsdp.utils;

public class ByteBuffer {

	/** upper-case hex, two digits per byte, no separator */
	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(2 * data.length);
		for (byte b : data)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}
}
