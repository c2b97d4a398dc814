package com.iflytek.util.base64;

import java.util.Base64;

/**
 * Standard Base64, without line breaks.
 */
public final class Base64Util {

	private Base64Util() {
	}

	public static String encode(byte[] data) {
		// The basic encoder pads with '=' and, unlike the MIME encoder, adds no line separators.
		return Base64.getEncoder().encodeToString(data);
	}
}
