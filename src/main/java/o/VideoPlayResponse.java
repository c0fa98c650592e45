package o;

import org.json.JSONException;
import org.json.JSONObject;

import types.FrameType;

/**
 * 视频播放地址 (业务5): 状态0或1可播放，2转换失败
 */
public final class VideoPlayResponse {

	private byte status;
	private String url;
	private int commandId;
	private FrameType commandType;

	public VideoPlayResponse(JSONObject json) throws JSONException {
		// Narrowed to a byte, so a status outside -128..127 wraps around.
		this.status = (byte) json.getInt("s");
		this.url = json.optString("url");
	}

	/**
	 * Returns this so it can be chained straight after the constructor.
	 */
	public VideoPlayResponse initialize(int commandId, FrameType commandType) {
		this.commandId = commandId;
		this.commandType = commandType;
		return this;
	}

	public byte getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
