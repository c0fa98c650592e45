/*
 * Upload handshake body. The name, size and type are sent as JSON "fn", "fs" and "ft". The local
 * file path is kept only for DatabaseManager, which uses it as the upload record key.
 */
package message;

import org.json.JSONException;
import org.json.JSONObject;

import o.RequestBody;
import util.ByteUtils;

/**
 * 上传文件握手
 */
public final class UploadRequest extends RequestBody {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private long fileSize;
	private int type;
	/**
	 * Never serialized; read through getFilePath when the upload record is saved.
	 */
	private String filePath;

	public UploadRequest(String fileName, long fileSize, int type, String filePath) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.type = type;
		this.filePath = filePath;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fn", fileName);
			obj.put("fs", fileSize);
			obj.put("ft", type);
		} catch (JSONException e) {
		}
		return ByteUtils.stringToBytes(obj.toString());
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFilePath() {
		return filePath;
	}
}
