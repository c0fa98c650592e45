/*
 * Builds the download request frame for one file: the local database picks the transfer sign and
 * buffer size, the request body gets a leading zero byte, and the result is wrapped as a Download
 * frame under the task id.
 */
package q;

import android.content.Context;

import com.bmob.btp.callback.DownloadListener;

import java.nio.ByteBuffer;

import s.TransferSign;
import types.FrameType;
import db.DatabaseManager;
import o.DownloadRequest;
import frame.FramePacket;

/**
 *下载请求
 */
public final class DownloadTask extends BaseTask {
	private Context context;
	private String fileName;
	public DownloadTask(Context context,int reqId, String fileName, DownloadListener listener){
		super(reqId,FrameType.Download,listener);
		this.context = context;
		this.fileName = fileName;
	}
	@Override
	public final ByteBuffer buildRequest() {
		byte sign = TransferSign.NONE;
		boolean active = DatabaseManager.getInstance(context).hasDownloadRecord(fileName);
		if(active){
			sign = TransferSign.ACTIVE;
		}
		int bufferSize=DatabaseManager.getInstance(context).getBufferSize(fileName);
		DownloadRequest info = new DownloadRequest(fileName,bufferSize);
		setData(info);
		info.setType(sign);
		byte[] data = info.toBytes();
		int length = data.length;
		// Payload is one 0x00 byte followed by the request body, so a 20-byte body gives a 21-byte
		// payload.
		byte[] msgToBytes  = new byte[1+length];
		msgToBytes[0] = 0x00;
		int offset=1;
		for (int i=0; i < length; i++) {
		   msgToBytes[offset+i] = data[i];
		}
		FramePacket request = new FramePacket((short)getId(),FrameType.Download,msgToBytes);
		return request.toBuffer();
	}
}
