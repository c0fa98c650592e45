/*
 * Second handshake step body: token, version, reconnect flag, ip and device id become JSON under
 * "tk", "v", "r", "ip" and "di". Any null value leaves its key out, since org.json removes the
 * mapping when putting null.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import o.RequestBody;
import util.ByteUtils;

/**
 * 握手第二步的请求内容
 */
public final class ShakeHandInfo extends RequestBody {

	private static final long serialVersionUID = 1L;
	private String token;
	private String version;
	private String reconnect;
	private String ip;
	private String deviceId;

	public ShakeHandInfo(String token, String version, String reconnect, String ip, String deviceId) {
		this.token = token;
		this.version = version;
		this.reconnect = reconnect;
		this.ip = ip;
		this.deviceId = deviceId;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("tk", token);
			obj.put("v", version);
			obj.put("r", reconnect);
			obj.put("ip", ip);
			obj.put("di", deviceId);
		} catch (JSONException e) {
		}
		return ByteUtils.stringToBytes(obj.toString());
	}
}
