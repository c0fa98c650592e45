/*
 * Thumbnail result: the status "s" is required; "url" and "fn" default to empty strings when
 * absent.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缩略图结果 (业务1): 状态1成功，0失败
 */
public final class ThumbnailResponse {

	private byte status;
	private String url;
	private String fileName;

	public ThumbnailResponse(JSONObject json) throws JSONException {
		// The byte cast keeps the low 8 bits; values 0 and 1 pass through unchanged.
		this.status = (byte) json.getInt("s");
		this.url = json.optString("url");
		this.fileName = json.optString("fn");
	}

	public byte getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}
}
