/*
 * Carries the device and app details sent in the first handshake step, and serializes them as a
 * JSON object with short keys, converted to bytes.
 */
package q;

import org.json.JSONException;
import org.json.JSONObject;

import o.RequestBody;
import util.ByteUtils;

/**
 * 握手第一步的请求内容
 */
public final class ShakeHandRequest extends RequestBody {

	private static final long serialVersionUID = 1L;
	private long timestamp;
	private String appId;
	private String imei;
	private String imsi;
	private String os;
	private int networkType;

	public ShakeHandRequest(long timestamp, String appId, String imei, String imsi, String os, int networkType) {
		this.timestamp = timestamp;
		this.appId = appId;
		this.imei = imei;
		this.imsi = imsi;
		this.os = os;
		this.networkType = networkType;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj = new JSONObject();
		try {
			// org.json's put removes the key when the value is null, so a null imei or imsi leaves
			// out "ie" or "is" instead of failing.
			obj.put("t", timestamp);
			obj.put("ak", appId);
			obj.put("ie", imei);
			obj.put("is", imsi);
			obj.put("os", os);
			obj.put("nt", networkType);
		} catch (JSONException e) {
		}
		return ByteUtils.stringToBytes(obj.toString());
	}
}
