package s;

/**
 * 加密方式
 */
public enum CipherType {
	/**
	 * Passed to CipherUtils.encrypt to choose the algorithm for the given key.
	 */
	AES, DES
}
