/*
 * Task that sends an Extra_Address_Tracker frame with no payload, tagged with its sequence id; it
 * has no listener and does not keep the context it receives.
 */
package q;

import android.content.Context;

import java.nio.ByteBuffer;

import frame.FramePacket;
import types.FrameType;

public final class AddressTrackerTask extends BaseTask {

	public AddressTrackerTask(Context context, int seq) {
		super(seq, FrameType.Extra_Address_Tracker, null);
	}

	@Override
	public ByteBuffer buildRequest() {
		FramePacket framePacket = new FramePacket((short) this.getId(),
				FrameType.Extra_Address_Tracker, null);
		return framePacket.toBuffer();
	}
}
