/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's Formatter: "name: value" lines for the token viewer.
 */
package com.entegrity.jsdp.utils;

public class Formatter {

	private static final String NL = System.getProperty("line.separator");

	/**
	 * One line "name: value"; a value of several lines, or an array (one element per line), goes
	 * indented below the name.
	 */
	public static String toEntry(String name, Object value) {
		String text;
		if (value instanceof Object[]) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Object[]) value)
				sb.append(o).append(NL);
			text = sb.toString();
		} else
			text = String.valueOf(value);
		if (text.indexOf('\n') < 0)
			return name + ": " + text + NL;
		return name + ":" + NL + indent(text.endsWith("\n") ? text : text + NL);
	}

	/** every line of the text indented by two spaces */
	public static String indent(String text) {
		return text.replaceAll("(?m)^(?=.)", "  ");
	}
}
