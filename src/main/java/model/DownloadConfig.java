/*
 * Server reply to a download handshake, parsed from JSON. Every key is read with a throwing
 * getter, so a reply missing any of "im", "bz", "fs", "s" or "cm" fails construction. The size and
 * packet size are later stored by saveDownloadRecord.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件握手的服务器答复
 */
public final class DownloadConfig {

	private int indexMode;
	private int bufferSize;
	private long fileSize;
	private int state;
	private int compressMode;

	public DownloadConfig(JSONObject json) throws JSONException {
		this.indexMode = json.getInt("im");
		this.bufferSize = json.getInt("bz");
		this.fileSize = json.getLong("fs");
		this.state = json.getInt("s");
		this.compressMode = json.getInt("cm");
	}

	public int getIndexMode() {
		return indexMode;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getState() {
		return state;
	}

	public int getCompressMode() {
		return compressMode;
	}
}
