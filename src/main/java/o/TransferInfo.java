package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传握手的服务器答复: 标志位、上传后的文件名、索引模式、已收包数、包大小、压缩模式
 */
public final class TransferInfo {

	private int sign;
	private String url;
	private int indexMode;
	private int packetCount;
	private int bufferSize;
	private int compressMode;

	public TransferInfo(JSONObject json) throws JSONException {
		this.sign = json.getInt("s");
		// Only "un" is optional and falls back to an empty string; every other key is required,
		// and its absence throws JSONException.
		this.url = json.optString("un");
		this.indexMode = json.getInt("im");
		this.packetCount = json.getInt("pc");
		this.bufferSize = json.getInt("bz");
		this.compressMode = json.getInt("cm");
	}

	public int getSign() {
		return sign;
	}

	public String getUrl() {
		return url;
	}

	public int getIndexMode() {
		return indexMode;
	}

	public int getPacketCount() {
		return packetCount;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getCompressMode() {
		return compressMode;
	}
}
