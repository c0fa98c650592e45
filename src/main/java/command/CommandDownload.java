/*
 * Handles one response frame of a download session on each execute call, using a DownloadManager
 * shared across frames for the config, file path and chunk progress. The first two body bytes give
 * the status, and byte 2 picks the kind of frame. A zero marker means a JSON handshake: it
 * configures the manager, prepares the file and tells the server which chunk count to start from.
 * Any other marker means a data block, which is written into the file at its block offset,
 * optionally after GZIP decompression. Once the manager reports the download complete,
 * finishDownload notifies the listener and the server and then removes the task.
 */
package command;

import android.content.Context;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import model.DownloadConfig;

import org.json.JSONObject;

import j.BaseCommand;
import q.BaseTask;

/** 文件下载包
 */
public class CommandDownload extends BaseCommand {

	/**
	 * The session's result packet; getCommandId and getCommandType read from it, so they need
	 * execute to have run first.
	 */
	private frame.ResponsePacket request;
	private DownloadListener listener;
	private Context context;

	/**
	 * Obtained again on every frame through getInstance; later chunk frames rely on the config and
	 * file state that the handshake frame stored here.
	 */
	private transfer.DownloadManager downloadTask;

	private BaseTask session;
	
	//表示即将请求的数据包类型
	private int type = 0;  
	
	private o.DownloadRequest info;
	
	/**
	 * Kept so that notifyServer can write from writeChunk, finishDownload and onTimeout, not only
	 * from execute.
	 */
	private w.Connection socket;

	@Override
	public final void execute(Context context, w.Connection socket, BaseTask session) {
		this.context = context;
		downloadTask = transfer.DownloadManager.getInstance(context);
		this.session = session;
		request = session.getResult();
		listener = (DownloadListener) session.getListener();
		info = (o.DownloadRequest) session.getData();
		downloadTask.setFileSpec(info);
		this.socket = socket;
		try {
			byte[] body = request.getBytes();
			byte[] sta = new byte[2];
			for (int i = 0; i < 2; i++) {
				sta[i] = body[i];
			}

			// A zero marker means a handshake with JSON after the three header bytes; any other
			// value means a data block.
			byte ds = body[2];
			// For example, a two-byte value of 5 gives 30005, which fromCode then maps to a
			// StatusCode.
			int statusCode = ByteUtils.toInt(sta) + 30000;
			// 判断状态码
			s.StatusCode code = s.StatusCode.fromCode(statusCode);

			if (code == s.StatusCode.Success) {
				if (ds == 0) {
					// 首先接收文件的握手信息
					int num = body.length - 3;
					// The payload skips the two status bytes and the marker byte, so a 50-byte
					// body yields 47 bytes of JSON text.
					byte[] data = new byte[num];
					for (int i = 0; i < data.length; i++) {
						data[i] = body[i + 3];
					}
					String str = ByteUtils.toText(data);
					BmobLog.i("CommandDownload 接收到的文件握手信息："+str);
					JSONObject jo = new JSONObject(str);
					DownloadConfig down = new DownloadConfig(jo);
					downloadTask.setConfig(down);
					// The config must be set before prepareFile and before any writeChunk call,
					// which reads the index mode, compress mode and buffer size from it.
					downloadTask.prepareFile();

					type = info.getType();

					this.session.setState(q.TaskState.START);
					// NONE starts from chunk 0, while ACTIVE and RESUME start after the cached
					// chunks so stored blocks are not requested again; any other type also leaves
					// 0. The reply itself is always sent with the NONE sign.
					int mno = 0;
					if(type== s.TransferSign.NONE){
						mno = 0;
					}else if(type == s.TransferSign.ACTIVE){
						mno = downloadTask.getCachedChunks();
					}else if(type == s.TransferSign.RESUME){
						mno = downloadTask.getCachedChunks();
					}
					notifyServer(s.TransferSign.NONE, mno);
				} else {
					writeChunk(body);
				}
			} else {
				BmobLog.i("CommandDownload-->状态码错误：" + statusCode);
				postError(listener, statusCode, s.StatusCode
						.describe(code));
			}
		} catch (Exception e) {
			// A body shorter than three bytes or invalid JSON lands here and is reported as a
			// parse exception.
			BmobLog.i("CommandDownload-->解析数据包错误：" + e);
			postError(listener,
					s.StatusCode.SDK_ERROR_PARSE_EXCEPTION
							.getValue(), e.getMessage());
		}
	}

	/**
	 * 写入一个数据块，块号占2个或4个字节
	 */
	private void writeChunk(byte[] body) {
		// 解析数据块标记是否为4个字节
		int blockTag = 2;
		// Index mode 1 means a 4-byte block number; any other mode means 2 bytes, read starting at
		// body[3].
		int indexMode = downloadTask.getConfig().getIndexMode();
		if(indexMode==1){
			blockTag = 4;
		}
		byte[] up = new byte[blockTag];
		
		for (int i = 0; i < up.length; i++) {
			up[i] = body[i + 3];
		}
		int no = ByteUtils.toInt(up);
		
		int blockSize = downloadTask.getBufferSize();
		RandomAccessFile raf = null;
		try {
			// 写文件
			if (no < 0 || (long) no * blockSize > Integer.MAX_VALUE) {
				// The long cast keeps the check from overflowing: with a block size of 65536,
				// block 40000 gives 2,621,440,000, above Integer.MAX_VALUE, so it is rejected
				// before skipBytes, which takes an int.
				throw new IOException("invalid block number: " + no);
			}
			raf = new RandomAccessFile(downloadTask.getFilePath(), "rw");
			// The write offset depends only on the block number and the block size, not on earlier
			// writes.
			raf.skipBytes(no * blockSize);
			
			// For example, a 1000-byte body with a 2-byte index leaves 1000 - 3 - 2 = 995 payload
			// bytes.
			int nd = body.length - 3 - up.length;
			byte[] data = new byte[nd];
			for (int i = 0; i < data.length; i++) {
				data[i] = body[i + 3 + up.length];
			}

			if(downloadTask.getConfig().getCompressMode()==1){//数据经过GZIP压缩时，需要先解压
				
				byte[] unzipdata = new byte[downloadTask.getBufferSize()];

				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				GZIPInputStream gzip = new GZIPInputStream(bais);

				int len = -1;
				int total = 0;
				// Each read asks for at most blockSize - total bytes, so one block never writes
				// more than blockSize bytes; the loop stops at the end of the GZIP stream or once
				// a full block is written.
				while (total < blockSize && (len = gzip.read(unzipdata, 0, blockSize - total)) != -1) {
					raf.write(unzipdata, 0, len);
					total += len;
				}
				gzip.close();
			}else{//文件未压缩时，就直接写文件
				raf.write(data, 0, data.length);
			}

			downloadTask.advance(no);
			downloadTask.updateProgress(no);
			
			final int percent = downloadTask.getProgress(no);
			
			final DownloadListener hl = listener;
			final String fileURL = downloadTask.getFilePath();
			postResponse(new Runnable() {

				@Override
				public void run() {
					hl.onProgress(fileURL,percent);
				}
			});
			
		} catch (Exception e) {
			// 写入失败时不再向上抛出，下面仍检查是否已下载完毕
		} finally {
			// The check runs in finally, so completion is still detected when writing this block
			// failed; finishDownload runs before the file is closed.
			if(downloadTask.isComplete()){
				finishDownload();
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
	
	/**
	 * Posts onSuccess, sends the BATCH sign with the current index, saves the cache, marks the
	 * command finished and DONE, then removes it from TaskManager by command id and type.
	 */
	private void finishDownload() {
		final DownloadListener dl = listener;
		final String fileURL = downloadTask.getFilePath();
		postResponse(new Runnable() {

			@Override
			public void run() {
				dl.onSuccess(fileURL);
			}
		});
		
		//通知服务器，文件已下载完成
		notifyServer(s.TransferSign.BATCH,downloadTask.getIndex());

		downloadTask.saveToCache();
		//当前请求执行完毕。
		finished = true;
		session.setState(q.TaskState.DONE);
		
		q.TaskManager.getInstance(context).removeTask(getCommandId(),getCommandType());
	}

	/**
	 * Wraps the buildHeader(type, mno) bytes in a frame carrying this command's id and type. A
	 * null or closed socket sets the session to ERROR and reports a connect failure; exceptions
	 * are only logged.
	 */
	private void notifyServer(int type,int mno) {
		try {
			byte[] b = downloadTask.buildHeader(type, mno);
			frame.FramePacket pt = new frame.FramePacket((short) getCommandId(), getCommandType(), b);
			ByteBuffer buffer = pt.toBuffer();
			if (socket != null && socket.isOpen()) {
				socket.write(buffer);

			} else {
				session.setState(q.TaskState.ERROR);
				postError(listener, s.StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), s.StatusCode.describe(s.StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
			}
			
		} catch (Exception e) {
			BmobLog.i("notifyServer--->type = "+type+"错误异常："+e.getMessage());
		}
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final int getCommandId() {
		return request.getCommandId();
	}

	@Override
	public final types.FrameType getCommandType() {
		return request.getCommandType();
	}

	/**
	 * Asks the server again from the current index, but only while the download is incomplete.
	 */
	public final void onTimeout() {
		// 未下载完毕时，重新请求当前数据块
		if(!downloadTask.isComplete()){
			notifyServer(s.TransferSign.RESUME, downloadTask.getIndex());
		}
	}

	@Override
	public final void clear() {
	}
}
