package p;

/**
 * 分组加密
 */
public interface BlockCipher {

	/**
	 * The key is passed with each call, so one instance serves any key.
	 */
	byte[] encrypt(byte[] data, byte[] key);

	byte[] decrypt(byte[] data, byte[] key);
}
