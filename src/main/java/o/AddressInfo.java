/*
 * Wraps one address entry's JSON. The constructor requires "t" to be present and numeric, while
 * every getter uses opt, so missing fields read as 0 or an empty string. toString returns the JSON
 * text, which saveTask stores and getTasks parses back into a new instance.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外网地址项: 类型0为文件服务器地址，NETWORK_CHANGE为探测任务(时长、间隔、上报间隔)
 */
public final class AddressInfo {

	private final JSONObject json;

	public AddressInfo(JSONObject json) throws JSONException {
		// Checks only that "t" can be read as an int; the value is discarded here and read again
		// by getType.
		json.getInt("t");
		this.json = json;
	}

	public int getType() {
		return json.optInt("t");
	}

	public String getIp() {
		return json.optString("ip");
	}

	public String getPort() {
		return json.optString("p");
	}

	public String getTaskId() {
		return json.optString("tid");
	}

	public String getFileName() {
		return json.optString("fn");
	}

	/** 探测时长(秒) */
	public int getDuration() {
		return json.optInt("d");
	}

	/** 探测间隔(毫秒) */
	public int getInterval() {
		return json.optInt("i");
	}

	/** 上报间隔(秒) */
	public int getReportInterval() {
		return json.optInt("ri");
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
