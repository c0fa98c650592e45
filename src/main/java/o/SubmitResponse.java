/*
 * Slicing job result: "s" is required, "p" defaults to 0 and "url" to an empty string when absent.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切片任务结果 (业务4)
 */
public final class SubmitResponse {

	private byte status;
	private byte progress;
	private String resultUrl;

	public SubmitResponse(JSONObject json) throws JSONException {
		// The cast keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
		this.status = (byte) json.getInt("s");
		this.progress = (byte) json.optInt("p");
		this.resultUrl = json.optString("url");
	}

	public byte getStatus() {
		return status;
	}

	public byte getProgress() {
		return progress;
	}

	public String getResultUrl() {
		return resultUrl;
	}
}
