/*
 * Holds one download slice description read from JSON: buffer size, network type, slice serial
 * number, sign, slice count and download URL, each under a short key.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数功能 : 下载切片信息
 */

public final class DownloadSliceInfo {
	private int networkType;	// 传输时的网络类型
	private int serialNumber;	// 下载任务切片的序号
	private int chunkCount;		// 总共的切片个数
	private int bufferSize;		// 服务器一次下发的缓存数据大小
	private int sign;			// 标志位
	private String url;			// 文件的下载地址

	public DownloadSliceInfo() {
	}
	
	/**
	 * Each key is read with a strict getter, so a missing or mistyped key throws JSONException
	 * instead of leaving a default.
	 */
	public DownloadSliceInfo(JSONObject json) throws JSONException {
		this.bufferSize = json.getInt("bz");
		this.networkType = json.getInt("nt");
		this.serialNumber = json.getInt("sn");
		this.sign = json.getInt("s");
		this.chunkCount = json.getInt("ct");
		this.url = json.getString("un");
	}
	
	public int getNetworkType() {
		return networkType;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public int getChunkCount() {
		return chunkCount;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getSign() {
		return sign;
	}

	public String getUrl() {
		return url;
	}
	
}
