/*
 * Builds the byte layout of an outgoing frame in a ByteBuffer ready for writing.
 */
package frame;

import java.nio.ByteBuffer;

import types.FrameType;

/**
 * 请求帧: 长度(2字节) + 序号(2字节) + 帧类型(1字节) + 数据，长度 = 3 + 数据长度
 */
public final class FramePacket {

	private short id;
	private FrameType type;
	private byte[] data;

	public FramePacket(short id, FrameType type, byte[] data) {
		this.id = id;
		this.type = type;
		// Null data becomes an empty array, giving a frame of just the 5 header bytes.
		this.data = data == null ? new byte[0] : data;
	}

	public ByteBuffer toBuffer() {
		ByteBuffer buffer = ByteBuffer.allocate(5 + data.length);
		// The length counts id, type and data but not itself: 10 data bytes give 13, in a 15-byte
		// buffer.
		buffer.putShort((short) (3 + data.length));
		buffer.putShort(id);
		buffer.put((byte) type.getValue());
		buffer.put(data);
		// Flip sets position 0 and limit to the bytes written, so the buffer can be written out
		// directly.
		buffer.flip();
		return buffer;
	}
}
