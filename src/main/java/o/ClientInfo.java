/*
 * Holds the client IP address and server timestamp read from the "ip" and "st" keys of a JSON
 * object; the no-argument constructor leaves both unset.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数功能 : 初始客户端信息
 */

public final class ClientInfo {
	
	private String ipAddress;	// 客户端IP地址
	private long timestamp;		// 服务器时间戳
	
	public ClientInfo() {
		
	}

	public ClientInfo(JSONObject json) throws JSONException {
		this.ipAddress = json.getString("ip");
		this.timestamp = json.getLong("st");
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
}
