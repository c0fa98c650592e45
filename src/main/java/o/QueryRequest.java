/*
 * Play statistics body built by BmobPro.reportPlay: file name and play time become JSON "fn" and
 * "pt".
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

import util.ByteUtils;

/**
 * 播放统计 (业务6)
 */
public final class QueryRequest extends RequestBody {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private long playTime;

	public QueryRequest(String fileName, long playTime) {
		this.fileName = fileName;
		this.playTime = playTime;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fn", fileName);
			obj.put("pt", playTime);
		} catch (JSONException e) {
		}
		return ByteUtils.stringToBytes(obj.toString());
	}
}
