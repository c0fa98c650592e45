/*
 * Holds the id, frame type and payload of a received frame; the payload array is kept as passed,
 * not copied.
 */
package frame;

import types.FrameType;

/**
 * 响应帧: 序号 + 帧类型 + 数据
 */
public final class ResponsePacket {

	private short id;
	private FrameType type;
	private byte[] data;

	public ResponsePacket(short id, FrameType type, byte[] data) {
		this.id = id;
		this.type = type;
		this.data = data;
	}

	public byte[] getBytes() {
		return data;
	}

	public short getCommandId() {
		return id;
	}

	public FrameType getCommandType() {
		return type;
	}
}
