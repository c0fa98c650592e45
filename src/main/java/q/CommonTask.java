/*
 * Task whose GetBusiData frame carries only the two-byte business type 0, with no request body; it
 * answers through a CommonListener.
 */
package q;

import com.bmob.btp.callback.CommonListener;

import java.nio.ByteBuffer;

import frame.FramePacket;
import types.FrameType;
import util.ByteUtils;

public final class CommonTask extends BaseTask {
	
	public CommonTask(int seq, CommonListener listener) {
		super(seq, FrameType.GetBusiData, listener);
	}

	@Override
	public ByteBuffer buildRequest() {
		byte[] command = ByteUtils.shortToBytes(0);
		FramePacket framePacket = new FramePacket((short) this.getId(), FrameType.GetBusiData, command);
		return framePacket.toBuffer();
	}
}
