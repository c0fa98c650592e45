/*
 * Sends encryption and decryption to a shared AES or DES instance based on the cipher type; any
 * type other than AES goes to DES.
 */
package p;

import s.CipherType;

public final class CipherUtils {

	/**
	 * Neither cipher object keeps fields, so each call builds its own Cipher.
	 */
	private final static BlockCipher blockAES = new AesCipher();
	private final static BlockCipher blockDES = new DesCipher();

	public final static byte[] encrypt(byte[] data, byte[] code,
			CipherType cipherType) {
		if (cipherType == CipherType.AES)
			return blockAES.encrypt(data, code);
		else
			return blockDES.encrypt(data, code);

	}

	public final static byte[] decrypt(byte[] data, byte[] code,
			CipherType cipherType) {
		if (cipherType == CipherType.AES)
			return blockAES.decrypt(data, code);
		else
			return blockDES.decrypt(data, code);

	}

}
