/*
 * Converts bytes to and from text as standard Base64, as fixed-width upper-case hex, and as an MD5
 * digest shown in lower-case hex through the same hex encoder; all methods are static and keep no
 * state.
 */
package com.belvalin.security.scmutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Codec shared by the app's database, its bundled calculator files and the server protocol:
 * Base64 text both ways, EncodeBytes (each byte as two upper-case hex digits) with its inverse
 * DecodeBytes, and the MD5 digest of a string in lower-case hex.
 */
public class CodecUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String byteToBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other characters outside the Base64 alphabet are skipped.
	 */
	public static byte[] base64ToByte(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	public static String EncodeBytes(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (byte b : data) {
			// Masking is needed because bytes sign-extend: for -1, b >> 4 is -1 and & 15 gives 15,
			// so the pair is FF.
			sb.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
		}
		return sb.toString();
	}

	/**
	 * Inverse of EncodeBytes: the bytes are returned as ASCII text, which is what EncodeString
	 * stores (Base64).
	 */
	public static String DecodeBytes(String text) {
		// An odd-length input drops its last digit; a pair that is not hex makes parseInt throw
		// NumberFormatException.
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public static String md5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return EncodeBytes(digest).toLowerCase();
		} catch (Exception e) {
			// Every Java platform must provide MD5, so this only rewraps the checked exception as
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
