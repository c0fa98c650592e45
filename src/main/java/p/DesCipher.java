/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding, using the given bytes
 * as the key. The output is the input length rounded up to the next multiple of 8.
 */
package p;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具
 */
public final class DesCipher implements BlockCipher {

	private static Key createKey(byte[] code) {
		return new SecretKeySpec(code, "DES");
	}

	@Override
	public byte[] encrypt(byte[] data, byte[] code) {
		Key k = createKey(code);
		byte[] encrypt = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, k);
			encrypt = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypt;
	}

	@Override
	public byte[] decrypt(byte[] data, byte[] code) {
		Key k = createKey(code);
		byte[] decrypt = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, k);
			decrypt = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypt;
	}
}
