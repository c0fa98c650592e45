/*
 * Builds the body of the download handshake. toBytes writes the file name under "fn" and the
 * buffer size under "bz" as a JSON string, then turns that string into bytes for the caller to
 * frame.
 */
package o;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

import util.ByteUtils;

/**
 * 函数功能 : 下载文件握手
 */

public final class DownloadRequest extends RequestBody {
	
	private static final long serialVersionUID = 1L;
	private String fileName;	// 文件名称
	/**
	 * Not serialised; it is set only through setType.
	 */
	private int type;			// 传输标志位
	private int bufferSize;		// 服务器一次下发的缓存数据大小
	
	public DownloadRequest(String fileName, int bufferSize) {
		this.fileName = fileName;
		this.bufferSize = bufferSize;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj;
		byte[] data = new byte[0];
		try {
			obj = new JSONObject();
			obj.put("fn", fileName);
			obj.put("bz", bufferSize);
			BmobLog.i("下载文件握手发送的json:" + obj.toString());
			data = ByteUtils.stringToBytes(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			data = ByteUtils.stringToBytes("");
		}
		return data;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
