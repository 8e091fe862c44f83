/*
 * Encrypts or decrypts a whole byte array in one doFinal call. Both directions build a fresh
 * Cipher with the same key derivation, which is why GyyxMobile can decrypt the stored token with
 * its client key.
 */
package cn.mividor.mobile.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/ECB/PKCS5Padding; the 16-byte key is the MD5 digest of the UTF-8 key string (the client
 * key).
 */
public class Aes {

	public static byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// An MD5 digest is always 16 bytes, so the cipher is AES-128 whatever the length of the
		// key string.
		cipher.init(mode, new SecretKeySpec(MD5.digest(key.getBytes(Charset.forName("UTF-8"))), "AES"));
		return cipher;
	}
}
