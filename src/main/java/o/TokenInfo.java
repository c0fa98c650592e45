/*
 * Holds the session key and token returned by the server; the session key joins an id and a
 * numeric version with a colon, and the getters split them apart.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数功能 : 会话令牌信息
 */

public final class TokenInfo {
	
	private String sessionKey;	// 服务端与客户端通信的会话标识
	private String token;		// 客户端发送数据携带的令牌
	
	public TokenInfo() {
		
	};
	
	public TokenInfo(JSONObject json) throws JSONException {
		this.sessionKey = json.getString("jser");
		this.token = json.getString("tk");
		// These two values are read and thrown away, so the constructor throws when either key is
		// absent.
		json.getString("cn");
		json.getString("ct");
	}

	public String getSessionId() {
		if(null == sessionKey || null == sessionKey.split(":")){
			return "";
		}
		String sessionId = sessionKey.split(":")[0];
		return sessionId;
	}

	/**
	 * Example: for a session key "abc:3" this returns 3, and getSessionId returns "abc".
	 */
	public int getSessionVersion() {
		if(null == sessionKey || null == sessionKey.split(":")){
			return 0;
		}
		String version = sessionKey.split(":")[1];
		return Integer.parseInt(version);
	}

	public String getToken() {
		return token;
	}

}
