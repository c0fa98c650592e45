/*
 * Play address request body: the file name and type become JSON under "fn" and "t", then text
 * bytes.
 */
package message;

import org.json.JSONException;
import org.json.JSONObject;

import o.RequestBody;
import util.ByteUtils;

/**
 * 视频播放地址请求 (业务5)
 */
public final class VideoPlayRequest extends RequestBody {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private int type;

	public VideoPlayRequest(String fileName, int type) {
		this.fileName = fileName;
		this.type = type;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fn", fileName);
			obj.put("t", type);
		} catch (JSONException e) {
		}
		return ByteUtils.stringToBytes(obj.toString());
	}
}
