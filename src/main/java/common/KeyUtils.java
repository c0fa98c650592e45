/*
 * Creates random 16-byte keys from one shared SecureRandom; each call returns a new array.
 */
package common;

import java.security.SecureRandom;

public final class KeyUtils {

	private static final SecureRandom random = new SecureRandom();

	/**
	 * 16字节随机AES密钥
	 */
	public static byte[] createKey() {
		byte[] key = new byte[16];
		random.nextBytes(key);
		return key;
	}
}
