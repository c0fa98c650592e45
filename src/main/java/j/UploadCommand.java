/*
 * Drives a chunked file upload from server replies. A reply with flag byte 0 carries JSON transfer
 * settings that configure the shared UploadManager. handleUploadInfo then sends chunks one after
 * another, resends one chunk to resume, or finishes with a URL on a BATCH sign. Replies with a
 * nonzero flag go to handleRawResponse, which reads a chunk index and makes the same choice. A
 * closed connection or failed write sets aborted and the task's ERROR state; completion sets DONE
 * and removes the task.
 */
package j;

import android.content.Context;

import com.bmob.btp.callback.UploadListener;
import com.bmob.utils.BmobLog;

import g.Preferences;
import util.ByteUtils;
import transfer.UploadManager;
import frame.FramePacket;
import frame.ResponsePacket;
import o.TransferInfo;
import message.UploadRequest;
import q.BaseTask;
import q.TaskManager;
import q.TaskState;
import types.FrameType;
import s.TransferSign;
import s.StatusCode;
import w.Connection;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class UploadCommand extends BaseCommand {
	private ResponsePacket packet;
	private Context context;
	private Connection connection;
	private UploadRequest uploadInfo;
	private boolean aborted = false; // 是否中断上传，连接不可用或发送出错时为true
	private BaseTask taskState;
	private int sign = 0;

	private UploadManager uploadTask;
	private UploadListener uploadListener;

	public UploadCommand(){
		
	}

	@Override
	public int getCommandId() {

		return packet.getCommandId();
	}

	@Override
	public void clear() {
		
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	public FrameType getCommandType(){
		return packet.getCommandType();
	}

	/**
	 * 请求服务器分配上传节点后，作出响应
	 */
	private void handleUploadInfo(TransferInfo mTransferInfo) {
		// The task is marked paused before any chunk is sent; it moves to ERROR on a send failure
		// or to DONE on completion.
		taskState.setState(TaskState.PAUSED);
		/*
		 * 根据返回的状态位决定逐包上传、断点续传或完成上传
		 */
		sign = mTransferInfo.getSign();
		int index = 0;
		// SINGLE and NONE start at chunk 0, while ACTIVE and RESUME start at the manager's current
		// packet count; any other sign also keeps 0.
		if (sign == TransferSign.SINGLE) {
			index = 0;
		} else if (sign == TransferSign.ACTIVE) {
			index = uploadTask.getPacketCount();
		} else if (sign == TransferSign.RESUME) {
			index = uploadTask.getPacketCount();
		}

		if (sign == TransferSign.NONE || sign == TransferSign.SINGLE || sign == TransferSign.ACTIVE) {
			// 逐封包发送
			while (!aborted && !uploadTask.isComplete()) {
				sendChunk(false, index++);
			}
		} else if (sign == TransferSign.RESUME) {
			// A resume resends only the chunk at that index and does not advance the manager.
			sendChunk(true, index);
		} else if (sign == TransferSign.BATCH) {
			String userName = mTransferInfo.getUrl();
			Preferences preferences = new Preferences(context);
			String userDns = preferences.getValue("userDns", "");
			String url = userDns + userName;
			postUploadSuccess(uploadListener, uploadTask.getFileName(), url);
			finishUpload(url);
		}

	}

	/**
	 * 发送一个封包的数据
	 * 
	 * @param isResumeSend
	 *            是否是续传
	 */
	private void sendChunk(final boolean isResumeSend, int index) {
		try {
			FramePacket packet = new FramePacket((short) getCommandId(),
					getCommandType(), uploadTask.createUploadContent(index));
			ByteBuffer buffer = packet.toBuffer();
			// A missing or closed connection aborts the upload, which ends the sending loops in
			// both callers.
			if (connection == null || !connection.isOpen()) {
				aborted = true;
				taskState.setState(TaskState.ERROR);
				postError(uploadListener, StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(),
					StatusCode.describe(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
			}else {
				connection.write(buffer);
				final UploadListener mlistener = uploadListener;
				// Progress for this index is read before advancing and is posted to the main
				// thread.
				final int progress = uploadTask.getProgress(index);
				postResponse(new Runnable() {
					@Override
					public void run() {
						if(mlistener != null)
							mlistener.onProgress(progress);
					}
				});
				// Resume sends leave the manager's position and the aborted flag untouched.
				if(!isResumeSend){
					uploadTask.advance(index);
					aborted = false;
				}
			}
			((Buffer) buffer).clear();
		} catch (Exception e) {
			aborted = true;
			taskState.setState(TaskState.ERROR);
			postError(uploadListener, StatusCode.SDK_ERROR_UPLOADING_EXCEPTION.getValue(),
					StatusCode.describe(StatusCode.SDK_ERROR_UPLOADING_EXCEPTION));
		}
	}

	private void finishUpload(String url){
		uploadTask.resetUpload(url);
		finished = true;
		taskState.setState(TaskState.DONE);
		TaskManager.getInstance(context).removeTask(getCommandId(), getCommandType());
	}
	
	private void handleRawResponse(byte[] bdata){
		// In these replies the sign is read from byte 3, after the two status bytes and the flag
		// byte at index 2.
		byte signs = bdata[3];
		/**处理返回的字节数组里的封包标识*/
		/**
		 * 得到上传模式
		 */
		int mode = uploadTask.getTransferInfo().getIndexMode();

		/**
		 * 先根据上传的方式得到封包的索引字节长度
		 */
		int nByteLength = 0;
		// Index mode 0 uses a 2-byte index and mode 1 a 4-byte index; any other mode reads no
		// index bytes.
		if (mode == 0) {
			// 两个字节表示索引列
			nByteLength = 2;
		} else if (mode == 1) {
			nByteLength = 4;
		}

		/**
		 * 得到包的索引号
		 */
		byte[] IndexBytes = new byte[nByteLength];
		for (int i = 0; i < nByteLength; i++) {
			IndexBytes[i] = bdata[i + 4];
		}
		int index = ByteUtils.toInt(IndexBytes);
		/**
		 * 根据封包标识处理
		 */
		if (signs == TransferSign.NONE || signs == TransferSign.SINGLE || signs == TransferSign.ACTIVE) {
			/**
			 * 一个一个封包进行发送数据
			 */
			while (!aborted && !uploadTask.isComplete()) {
				sendChunk(false, index++);
			}
		} else if (signs == TransferSign.RESUME) {
			/**
			 * 断点续传
			 */
			sendChunk(true, index);

		} else if (signs == TransferSign.BATCH) {
			/**
			 * 先得到返回的结果字节数组长度（是JSON字符串）
			 */
			int nLength = bdata.length - 2 - 1 - 1 - nByteLength;
			byte[] body = new byte[nLength];
			for (int j = 0; j < nLength; j++) {
				body[j] = bdata[j + 2 + 1 + 1 + nByteLength];
			}
			String result = ByteUtils.toText(body);
			try {
				JSONObject resultJSON = new JSONObject(result);
				String userNameOfUploadServer = resultJSON.getString("un");
				Preferences preferences = new Preferences(context);
				String userDns = preferences.getValue("userDns", "");
				String address =userDns + userNameOfUploadServer;
				postUploadSuccess(uploadListener, uploadTask.getFileName(), address);
				finishUpload(address);
			} catch (JSONException e) {
				// A malformed BATCH body is only printed; the upload is neither finished nor
				// reported as failed.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void execute(Context context, Connection connection, BaseTask message) {
		this.context = context;
		taskState = message;
		packet = message.getResult();
		uploadTask = UploadManager.getInstance(context);
		this.connection = connection;
		uploadListener = (UploadListener) message.getListener();
		uploadInfo = (UploadRequest) message.getData();
		// The task's upload request is handed to the shared manager before the reply is parsed.
		uploadTask.setFileSpec(uploadInfo);
		/**
		 * 开始处理响应的数据包
		 */
		try {
			byte[] bdata = packet.getBytes();
			/**
			 * 得到状态码
			 */
			byte[] bStatus = new byte[2];
			for (int i = 0; i < 2; i++) {
				bStatus[i] = bdata[i];
			}
			/**
			 * 得到标志位
			 */
			byte signs = bdata[2];
			/**
			 * 处理状态码
			 */
			int status = ByteUtils.toInt(bStatus) + 30000;
			StatusCode mStatusCode = StatusCode.fromCode(status);
			if (mStatusCode == StatusCode.Success) {
				if (signs == 0) {
					// Flag 0 marks the transfer-settings reply, whose JSON starts right after the
					// flag at byte 3.
					int nLength = bdata.length - 3;
					byte[] body = new byte[nLength];
					for (int j = 0; j < nLength; j++) {
						body[j] = bdata[j + 3];
					}
					/**
					 * 解析获得的字节信息
					 */
					String temp = ByteUtils.toText(body);
					BmobLog.i("CommandUpload-->接收到的文件握手返回：" + temp);
					/**
					 * 得到包含后台返回的JSon数据字符串后，设置上传相关的参数
					 */
					TransferInfo tInfo = new TransferInfo(new JSONObject(temp));
					uploadTask.setTransferInfo(tInfo);
					// prepare runs after the settings are stored and before handleUploadInfo,
					// which relies on the manager's packet count and progress.
					uploadTask.prepare();
					/**
					 * 请求服务器分配上传节点后，作出响应
					 */
					handleUploadInfo(tInfo);
				} else {
					handleRawResponse(bdata);
				}
			} else {
				BmobLog.i("CommandUpload-->状态码错误：" + status);
				// A bad status reports the decoded code to the listener but leaves the task state
				// unchanged.
				postError(uploadListener, status, StatusCode.describe(mStatusCode));
			}
		} catch (Exception e) {
			BmobLog.i("CommandUpload-->解析数据包错误：" + e);
			postError(uploadListener, StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
		}
	}

	@Override
	public void release() {
		
	}
}
