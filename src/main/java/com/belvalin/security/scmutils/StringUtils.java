/*
 * Static text helper; replaceAll uses String.replace, so dots and other regex characters in from
 * match only themselves.
 */
package com.belvalin.security.scmutils;

public class StringUtils {

	/**
	 * Replaces every occurrence of from in text with to, taken literally (no regular expression).
	 */
	public static String replaceAll(String text, String from, String to) {
		return text.replace(from, to);
	}
}
