/*
 * Builds the upload request for a local file. It reads the file length, maps the path to a type
 * code, and reuses the name stored for the path or makes a new one with the type's extension. The
 * request is sent with one leading zero byte in an UpLoad frame.
 */
package q;

import android.content.Context;

import com.bmob.btp.callback.UploadListener;
import com.bmob.utils.BmobLog;

import java.io.File;
import java.nio.ByteBuffer;

import db.DatabaseManager;
import frame.FramePacket;
import message.UploadRequest;
import s.FileTypeMap;
import types.FrameType;

/**
 * 上传任务
 *
 */
public final class UploadTask extends BaseTask {
	private Context context;
	private String filePath;

	public UploadTask(Context context, int seq, String filePath,
			UploadListener listener) {
		super(seq, FrameType.UpLoad, listener);
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	public ByteBuffer buildRequest() {
		File file = new File(filePath);
		// File.length gives 0 for a missing file.
		long length = file.length();
		FileTypeMap.TypeInfo fileType = FileTypeMap
				.fromFileName(filePath);
		int type = 0;
		// Unknown file types use code 0.
		if (fileType == null) {
			type = 0;
		} else {
			type = fileType.code;
		}
		String fileName = DatabaseManager.getInstance(context).findName(filePath);
		// Example: with no stored name and extension "mp4", the new name gets ".mp4" appended; a
		// null or empty extension leaves the name bare.
		if (fileName == null) {
			fileName = com.bmob.utils.CommonUtils.newFileName();
			String ext = FileTypeMap.getExtension(type);
			if (ext != null && !ext.equals("")) {
				fileName += "." + ext;
			}
		}

		BmobLog.i("RequestUpload -->fileSize = " + length + ",fileType = "
				+ type + ",fileName = " + fileName);

		UploadRequest requestUpload = new UploadRequest(fileName, length, type, filePath);
		// Stored before sending so findUploadTask can match this task by name and size.
		this.setData(requestUpload);
		byte[] command = requestUpload.toBytes();
		int len = command.length;
		byte[] newCommand = new byte[len + 1];
		newCommand[0] = 0x00;
		for (int i = 0; i < len; i++) {
			newCommand[i + 1] = command[i];
		}
		FramePacket framePacket = new FramePacket((short) this.getId(),
				FrameType.UpLoad, newCommand);
		return framePacket.toBuffer();
	}
}
