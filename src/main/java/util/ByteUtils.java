package util;

import java.nio.charset.StandardCharsets;

/**
 * 字节转换工具，多字节数值均为大端
 */
public final class ByteUtils {

	public static byte[] shortToBytes(int value) {
		// Keeps only the low 16 bits, so 0x1234 becomes {0x12, 0x34}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static short toShort(byte[] bytes) {
		// Signed result: {0xFF, 0xFF} gives -1.
		return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
	}

	/**
	 * 2或4字节无符号大端数值
	 */
	public static int toInt(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			// {0x01, 0x00} gives 256. With four bytes and the top bit set the int is negative; a
			// fifth byte pushes out the first.
			value = (value << 8) | (b & 0xff);
		}
		return value;
	}

	public static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] stringToBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
