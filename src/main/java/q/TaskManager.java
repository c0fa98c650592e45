/*
 * Keeps one process-wide registry of pending tasks, keyed by sequence number and frame type.
 * Factory methods bump a static counter, build the task with that number and register it. The send
 * helpers also write the built frame on an open connection. Responses are matched back with
 * findTask or the specialised lookups, and removeTask drops a task. The list is guarded by the
 * instance monitor, but the counter is incremented outside any lock.
 */
package q;

import android.content.Context;

import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.video.BmobSliceTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import o.AddressInfo;
import o.DownloadRequest;
import o.QueryRequest;
import o.TokenInfo;
import o.TransferReport;
import frame.FramePacket;
import message.UploadRequest;
import w.Connection;
import types.FrameType;

/**
 * 任务管理类
 */
public final class TaskManager {

	/**
	 * Tasks stay here until removeTask; the lookups scan in insertion order and return the first
	 * match.
	 */
	private final List<BaseTask> tasks = new ArrayList<BaseTask>();
	/**
	 * Starts at 0, so the first task gets 1. Tasks cast it to short when framing, so values past
	 * 32767 wrap to negative ids.
	 */
	private static int seq = 0;
	private static volatile TaskManager instance = null;
	private Context context;
	private static Object lock = new Object();

	/**
	 * Returns its argument so factories can register and return in one expression.
	 */
	private BaseTask addTask(BaseTask task) {
		synchronized (this) {
			this.tasks.add(task);
		}
		return task;
	}

	/**
	 * Creation is double-checked under lock. The context is set only on a call that finds the
	 * instance null, so contexts passed to later calls are ignored.
	 */
	public static TaskManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new TaskManager();
				}
				instance.context = context;
			}
		}
		return instance;
	}

	/**
	 * Both the sequence number and the frame type must match; returns null when none does.
	 */
	public synchronized BaseTask findTask(int seq, FrameType type) {
		int len;
		BaseTask task;

		if (tasks != null && tasks.size() > 0) {
			len = tasks.size();
			for (int index = 0; index < len; index++) {
				task = tasks.get(index);
				if (task.getId() == seq && task.getType() == type)
					return task;
			}
		}

		return null;
	}

	public BaseTask newThumbnailTask(String fileName, int thumbnailSize, ThumbnailListener listener) {
		seq++;
		return addTask(new ThumbnailTask(seq, fileName, thumbnailSize, listener));
	}

	public BaseTask newVideoPlayTask(String fileName, VideoPlayListener listener) {
		seq++;
		return addTask(new VideoPlayTask(seq, fileName, listener));
	}

	public BaseTask newShakeHandOneTask(ShakeHandListener listener) {
		seq++;
		return addTask(new ShakeHandOneTask(context, seq, listener));
	}
	public BaseTask newQueryTask(QueryRequest queryList, CommonListener listener) {
		seq++;
		return addTask(new QueryTask(seq, queryList, listener));
	}

	public BaseTask newCommonTask(CommonListener listener) {
		seq++;
		return addTask(new CommonTask(seq, listener));
	}
	
	public BaseTask newAddressTrackerTask() {
		seq++;
		return addTask(new AddressTrackerTask(context, seq));
	}

	/**
	 * 第三次握手: 空的就绪帧
	 */
	public BaseTask createThreeHandRequest() {
		seq++;
		// An anonymous subclass supplies buildRequest, which sends a Ready_Access frame with no
		// payload.
		return addTask(new BaseTask(seq, FrameType.Ready_Access, null) {
			@Override
			public ByteBuffer buildRequest() {
				return new FramePacket((short) getId(), FrameType.Ready_Access, null).toBuffer();
			}
		});
	}

	public BaseTask newVideoSliceTask(BmobSliceTask sliceTask, SubmitListener listener) {
		seq++;
		return addTask(new VideoSliceTask(seq, sliceTask, listener));
	}

	public BaseTask newShakeHandTwoTask(TokenInfo info, ShakeHandListener listener) {
		seq++;
		return addTask(new ShakeHandTwoTask(context, seq, info, listener));
	}

	/**
	 * 下载
	 */
	public BaseTask newDownloadTask(String fileName, DownloadListener listener) {
		seq++;
		return addTask(new DownloadTask(context, seq, fileName, listener));
	}

	/**
	 * Only UpLoad tasks are checked. Their UploadRequest data is set when buildRequest runs, so a
	 * task not yet built has null data and is skipped.
	 */
	public synchronized BaseTask findUploadTask(String fileName, long fileSize) {
		if (tasks != null && tasks.size() > 0) {
			for (int len = tasks.size(), i = 0; i < len; i++) {
				BaseTask task = tasks.get(i);
				if (task.getType() == FrameType.UpLoad) {
					UploadRequest file = (UploadRequest) task.getData();
					if (file != null && fileName.equals(file.getFileName())
							&& fileSize == file.getFileSize()) {
						return task;
					}
				}
			}
		}
		return null;
	}

	public synchronized BaseTask findDownloadTask(String fileName) {
		if (tasks != null && tasks.size() > 0) {
			for (int len = tasks.size(), i = 0; i < len; i++) {
				BaseTask task = tasks.get(i);
				// Download tasks match on file name only, and their data is cast to
				// DownloadRequest.
				if (task.getType() == FrameType.Download) {
					DownloadRequest file = (DownloadRequest) task.getData();
					if (file != null && fileName.equals(file.getFileName())) {
						return task;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the earliest registered first-handshake task, whatever its sequence number.
	 */
	public synchronized BaseTask findHandshakeOneTask() {
		if (tasks != null && tasks.size() > 0) {
			for (int len = tasks.size(), i = 0; i < len; i++) {
				BaseTask task = tasks.get(i);
				if (task.getType() == FrameType.ShakeHands_One) {
					return task;
				}
			}
		}

		return null;
	}

	public synchronized BaseTask findHandshakeTwoTask() {
		if (tasks != null && tasks.size() > 0) {
			for (int len = tasks.size(), i = 0; i < len; i++) {
				BaseTask task = tasks.get(i);
				if (task.getType() == FrameType.ShakeHands_Two) {
					return task;
				}
			}
		}

		return null;
	}

	public synchronized void removeTask(int seq, FrameType type) {
		// When nothing matches, remove gets null and the list stays unchanged.
		BaseTask task = findTask(seq, type);
		this.tasks.remove(task);
	}

	public void sendReport(Connection conn, AddressInfo sessionInfo,
			List<TransferReport> reportList,  CommonListener listener) {
		// Nothing is created or sent when the connection is null or closed. Otherwise the task is
		// registered before the write, so a quick response can find it.
		if (null != conn && conn.isOpen()) {
			seq++;
			final BaseTask task = addTask(new SliceReportTask(seq, sessionInfo,reportList, listener));
			conn.write(task.buildRequest());
		}
	}

	public void sendCommonTask(Connection conn, CommonListener listener) {
		if (null != conn && conn.isOpen()) {
			final BaseTask task = newCommonTask(listener);
			conn.write(task.buildRequest());
		}
	}

	/**
	 * 上传
	 * @param filePath
	 * @param listener
	 * @return
	 */
	 public BaseTask newUploadTask(String filePath, UploadListener listener) {
	 // Prefix increment gives the same numbering as the other factories.
	 return addTask(new UploadTask(context, ++seq, filePath, listener));
	 }

	/**
	 * 获取外网IP (业务3)
	 *
	 * @param conn
	 * @param listener
	 */
	public void sendCommandTask(Connection conn, CommandListener listener) {
		// Same pattern as sendReport: register first, then write, and only on an open connection.
		if (null != conn && conn.isOpen()) {
			seq++;
			final BaseTask task = addTask(new CommandTask(seq, listener));
			conn.write(task.buildRequest());
		}
	}
}
