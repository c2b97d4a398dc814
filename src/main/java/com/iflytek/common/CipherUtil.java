package com.iflytek.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) keyed by the given bytes; the key must be 16, 24 or 32 bytes long.
 */
public final class CipherUtil {

	private CipherUtil() {
	}

	/**
	 * Returns the encrypted data, or null when the key or the cipher is refused.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			// ECB with PKCS5 pads to whole 16-byte blocks: 16 bytes in give 32 out, and 0 bytes
			// give 16.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
