/*
 * Every public method goes through hex, which digests the bytes and prints each of the 16 digest
 * bytes as two lowercase hex digits, giving 32 characters.
 */
package cn.mividor.mobile.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Request signature: lower-case hex MD5 of text + key in the given charset.
	 */
	public static String sign(String text, String key, String charset) {
		// The key is appended, not used as a keyed hash: sign("a=1", "k", "UTF-8") digests the
		// text a=1k.
		return hex((text + key).getBytes(Charset.forName(charset)));
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text (password hashes).
	 */
	public static String getDigest(String text) {
		return hex(text.getBytes(Charset.forName("UTF-8")));
	}

	static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest(data)) {
			// Masking with 0xff maps negative bytes to 0–255, so each prints as exactly two digits
			// instead of a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
