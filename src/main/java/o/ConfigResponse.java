/*
 * Developer configuration parsed from the server reply. "userDns", "userFileLimit",
 * "userScaleModels" and "st" are all required; any missing or mistyped key throws JSONException.
 * The model list starts empty and is filled in array order.
 */
package o;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开发者配置 (业务0)
 */
public final class ConfigResponse {

	private String userDns;
	private long userFileLimit;
	private List<String> userScaleModels = new ArrayList<String>();
	private long serverTime;

	public ConfigResponse(JSONObject json) throws JSONException {
		this.userDns = json.getString("userDns");
		this.userFileLimit = json.getLong("userFileLimit");
		JSONArray models = json.getJSONArray("userScaleModels");
		for (int i = 0; i < models.length(); i++) {
			userScaleModels.add(models.getString(i));
		}
		this.serverTime = json.getLong("st");
	}

	public String getUserDns() {
		return userDns;
	}

	public long getUserFileLimit() {
		return userFileLimit;
	}

	public List<String> getUserScaleModels() {
		// Returns the internal list itself, so changes by a caller show in later calls.
		return userScaleModels;
	}

	/**
	 * 本地时间戳与服务器时间戳之差(秒)
	 */
	public long getServerInterval() {
		// Example: local time 1,000,100 s and st 1,000,000 give 100; the result is positive when
		// the local clock is ahead.
		return System.currentTimeMillis() / 1000 - serverTime;
	}
}
