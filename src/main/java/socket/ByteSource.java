package socket;

/**
 * 从socket读到的一段数据
 */
public final class ByteSource {

	private final byte[] bytes;

	public ByteSource(byte[] bytes) {
		// Kept as given; Connection hands over a fresh copy for each read.
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
