/*
 * Base for tasks that each own a sequence id, a frame type, a listener, a state, attached data and
 * a stored response. Subclasses override buildRequest to produce the frame to send. Business tasks
 * call buildBusiRequest, which puts a two-byte business type in front of a request body. setData
 * and setState return the task so calls can be chained.
 */
package q;

import com.bmob.btp.callback.IListener;

import java.nio.ByteBuffer;

import frame.FramePacket;
import frame.ResponsePacket;
import o.RequestBody;
import types.FrameType;
import util.ByteUtils;

/**
 * 任务基类
 */
public class BaseTask {

	private int id;
	private FrameType type;
	private Object data;
	private int state;
	private IListener listener;
	private ResponsePacket result;

	public BaseTask() {
	}

	public BaseTask(int id, FrameType type, IListener listener) {
		this.id = id;
		this.type = type;
		this.listener = listener;
		// New tasks start in TaskState.IDLE; the no-argument constructor leaves state at 0 and the
		// type null.
		this.state = TaskState.IDLE;
	}

	/**
	 * The base returns null, so a task that sends anything must override this.
	 */
	public ByteBuffer buildRequest() {
		return null;
	}

	public final BaseTask setData(Object data) {
		this.data = data;
		return this;
	}

	public final Object getData() {
		return data;
	}

	public final int getState() {
		return state;
	}

	public final BaseTask setState(int state) {
		this.state = state;
		return this;
	}

	public final IListener getListener() {
		return listener;
	}

	public final void setResult(ResponsePacket pk) {
		this.result = pk;
	}

	public final ResponsePacket getResult() {
		return result;
	}

	public final FrameType getType() {
		return type;
	}

	public final int getId() {
		return id;
	}

	// 业务数据: 业务类型(2字节) + 请求内容
	public final ByteBuffer buildBusiRequest(int seq, int type, RequestBody data) {
		// The body becomes the task's data and replaces any earlier value.
		this.data = data;

		byte[] content = data.toBytes();
		int len = content.length;
		// Example: a 10-byte body gives a 12-byte payload, with the two type bytes first.
		byte[] newContent = new byte[len + 2];
		byte[] seqByte = ByteUtils.shortToBytes(type);
		newContent[0] = seqByte[0];
		newContent[1] = seqByte[1];
		for (int i = 0; i < len; i++) {
			newContent[i + 2] = content[i];
		}

		FramePacket framePacket = new FramePacket((short) seq, FrameType.GetBusiData,
				newContent);
		return framePacket.toBuffer();
	}
}
