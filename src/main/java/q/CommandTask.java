/*
 * Task whose GetBusiData frame carries only the two-byte business type 3, with no request body; it
 * answers through a CommandListener.
 */
package q;

import com.bmob.btp.callback.CommandListener;

import java.nio.ByteBuffer;

import frame.FramePacket;
import types.FrameType;
import util.ByteUtils;

public final class CommandTask extends BaseTask {

	public CommandTask(int seq, CommandListener listener) {
		super(seq, FrameType.GetBusiData, listener);
	}

	@Override
	public ByteBuffer buildRequest() {
		byte[] command = ByteUtils.shortToBytes(3);
		FramePacket framePacket = new FramePacket((short) this.getId(),
				FrameType.GetBusiData, command);
		return framePacket.toBuffer();
	}
}
