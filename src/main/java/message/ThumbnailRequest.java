/*
 * Thumbnail request body: the file name and thumbnail size become JSON under "fn" and "ts", then
 * text bytes via ByteUtils.stringToBytes.
 */
package message;

import org.json.JSONException;
import org.json.JSONObject;

import o.RequestBody;
import util.ByteUtils;

/**
 * 缩略图请求 (业务1)
 */
public final class ThumbnailRequest extends RequestBody {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private int thumbnailSize;

	public ThumbnailRequest(String fileName, int thumbnailSize) {
		this.fileName = fileName;
		this.thumbnailSize = thumbnailSize;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fn", fileName);
			obj.put("ts", thumbnailSize);
		} catch (JSONException e) {
		}
		return ByteUtils.stringToBytes(obj.toString());
	}
}
