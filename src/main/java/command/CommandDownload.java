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

import bean.FileHandshake;

import org.json.JSONObject;

import dispatch.Request;

/** 文件下载包
 */
public class CommandDownload extends BaseCommand {

	private packet.ResponsePacket request;
	private DownloadListener listener;
	private Context context;

	private download.DownloadManager downloadTask;

	private Request session;
	
	//表示即将请求的数据包类型
	private int type = 0;  
	
	private bean.DownloadInfo info;
	
	private channel.Connection socket;

	@Override
	public final void onResponse(Context context, channel.Connection socket, Request session) {
		this.context = context;
		downloadTask = download.DownloadManager.getInstance(context);
		this.session = session;
		request = session.getPacket();
		listener = (DownloadListener) session.getListener();
		info = (bean.DownloadInfo) session.getExtra();
		downloadTask.setInfo(info);
		this.socket = socket;
		try {
			byte[] body = request.getBody();
			byte[] sta = new byte[2];
			for (int i = 0; i < 2; i++) {
				sta[i] = body[i];
			}

			// Byte 2 tells the frame kind: 0 is the file handshake in JSON, anything else is a
			// data block.
			byte ds = body[2];
			int statusCode = ByteUtils.bytesToInt(sta) + 30000;
			// 判断状态码
			protocol.StatusCode code = protocol.StatusCode.fromValue(statusCode);

			if (code == protocol.StatusCode.Success) {
				if (ds == 0) {
					// 首先接收文件的握手信息
					int num = body.length - 3;
					byte[] data = new byte[num];
					for (int i = 0; i < data.length; i++) {
						data[i] = body[i + 3];
					}
					String str = ByteUtils.bytesToString(data);
					BmobLog.i("CommandDownload 接收到的文件握手信息："+str);
					JSONObject jo = new JSONObject(str);
					FileHandshake down = new FileHandshake(jo);
					downloadTask.setHandshake(down);
					downloadTask.prepare();

					type = info.getType();

					this.session.setState(dispatch.RequestState.STARTED);
					// A fresh START transfer asks from block 0, while PARTIAL and RESUME continue
					// from the manager's start index; the request itself is always sent as type
					// START.
					int mno = 0;
					if(type== protocol.TransferType.START){
						mno = 0;
					}else if(type == protocol.TransferType.PARTIAL){
						mno = downloadTask.getStartIndex();
					}else if(type == protocol.TransferType.RESUME){
						mno = downloadTask.getStartIndex();
					}
					notifyServer(protocol.TransferType.START, mno);
				} else {
					writeChunk(body);
				}
			} else {
				BmobLog.i("CommandDownload-->状态码错误：" + statusCode);
				postError(listener, statusCode, protocol.StatusCode
						.getMessage(code));
			}
		} catch (Exception e) {
			BmobLog.i("CommandDownload-->解析数据包错误：" + e);
			postError(listener,
					protocol.StatusCode.SDK_ERROR_PARSE_EXCEPTION
							.getValue(), e.getMessage());
		}
	}

	/**
	 * 写入一个数据块，块号占2个或4个字节
	 */
	private void writeChunk(byte[] body) {
		// 解析数据块标记是否为4个字节
		int blockTag = 2;
		int mno = downloadTask.getConfig().getBlockTagType();
		if(mno==1){
			blockTag = 4;
		}
		byte[] up = new byte[blockTag];
		
		for (int i = 0; i < up.length; i++) {
			up[i] = body[i + 3];
		}
		int no = ByteUtils.bytesToInt(up);
		
		int blockSize = downloadTask.getBufferSize();
		RandomAccessFile raf = null;
		try {
			// 写文件
			if (no < 0 || (long) no * blockSize > Integer.MAX_VALUE) {
				throw new IOException("invalid block number: " + no);
			}
			raf = new RandomAccessFile(downloadTask.getFilePath(), "rw");
			raf.skipBytes(no * blockSize);
			
			int nd = body.length - 3 - up.length;
			byte[] data = new byte[nd];
			for (int i = 0; i < data.length; i++) {
				data[i] = body[i + 3 + up.length];
			}

			// Compressed blocks are inflated into at most blockSize bytes, so extra output past
			// one block is dropped rather than spilling into the next block.
			if(downloadTask.getCompressType()==1){//数据经过GZIP压缩时，需要先解压
				
				byte[] unzipdata = new byte[downloadTask.getBufferSize()];

				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				GZIPInputStream gzip = new GZIPInputStream(bais);

				int len = -1;
				int total = 0;
				while (total < blockSize && (len = gzip.read(unzipdata, 0, blockSize - total)) != -1) {
					raf.write(unzipdata, 0, len);
					total += len;
				}
				gzip.close();
			}else{//文件未压缩时，就直接写文件
				raf.write(data, 0, data.length);
			}

			// A block is marked only after it has been written without error; a failed write
			// leaves it unmarked so it can be requested again.
			downloadTask.markBlock(no);
			
			final int percent = downloadTask.getProgress(no);
			
			final DownloadListener hl = listener;
			final String fileURL = downloadTask.getFilePath();
			postResponse(new Runnable() {

				@Override
				public void run() {
					hl.onDownload(fileURL,100,percent);
				}
			});
			
		} catch (Exception e) {
			// 写入失败时不再向上抛出，下面仍检查是否已下载完毕
		} finally {
			// Completion is checked even when the write fails, because the final missing block may
			// have already come in through an earlier frame.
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
	 * The order matters: notify the listener, report FINISH to the server, save the record, then
	 * mark the request finished and remove it from the manager.
	 */
	private void finishDownload() {
		final DownloadListener dl = listener;
		final String fileURL = downloadTask.getFilePath();
		postResponse(new Runnable() {

			@Override
			public void run() {
				dl.onDownload(fileURL,100,100);
			}
		});
		
		//通知服务器，文件已下载完成
		notifyServer(protocol.TransferType.FINISH,downloadTask.getBlockIndex());

		downloadTask.updateRecord();
		//当前请求执行完毕。
		finished = true;
		session.setState(dispatch.RequestState.FINISHED);
		
		dispatch.RequestManager.getInstance(context).remove(getId(),getSession());
	}

	private void notifyServer(int type,int mno) {
		try {
			// The report reuses this response's id and session, so the server ties it to the same
			// transfer.
			byte[] b = downloadTask.buildReport(type, mno);
			packet.RequestPacket pt = new packet.RequestPacket((short) getId(), getSession(), b);
			ByteBuffer buffer = pt.toBuffer();
			if (socket != null && socket.isOpen()) {
				socket.write(buffer);

			} else {
				session.setState(dispatch.RequestState.ERROR);
				postError(listener, protocol.StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), protocol.StatusCode.getMessage(protocol.StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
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
	public final int getId() {
		return request.getId();
	}

	@Override
	public final protocol.Session getSession() {
		return request.getSession();
	}

	@Override
	public final void onTimeout() {
		// 未下载完毕时，重新请求当前数据块
		if(!downloadTask.isComplete()){
			downloadTask.requestBlock(downloadTask.getBlockIndex());
		}
	}

	@Override
	public final void clear() {
	}
}
