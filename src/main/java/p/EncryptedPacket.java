/*
 * Packs an encrypted payload into one byte array: a version byte, then the first 16 bytes of the
 * key, then the payload.
 */
package p;

/**
 * 加密数据包
 */
public final class EncryptedPacket {

	private byte[] payload;
	private byte[] key;
	private byte version;
	private int cachedLength;

	public EncryptedPacket(byte[] payload, byte[] key, byte version) {
		this.payload = payload;
		this.key = key;
		this.version = version;
	}

	public byte[] getPayload() {
		return payload;
	}

	// version + key[16] + payload[]
	public byte[] toBytes() {
		byte[] data = null;
		// The length is computed once and reused; a null payload gives 17 bytes and a 32-byte
		// payload gives 49.
		if (cachedLength == 0) {
			cachedLength = (payload == null ? 17 : 1 + 16
					+ payload.length);
		}
		data = new byte[cachedLength];
		data[0] = version;

		// The key must hold at least 16 bytes, or indexing throws.
		for (int i = 0; i < 16; i++) {
			data[i + 1] = key[i];
		}
		int len = payload == null ? 0 : payload.length;
		for (int i = 0; i < len; i++) {
			data[i + 1 + 16] = payload[i];
		}
		return data;
	}

}
