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

	private final List<BaseTask> tasks = new ArrayList<BaseTask>();
	private static int i = 0;
	private static volatile TaskManager instance = null;
	private Context context;
	private static Object obj = new Object();

	private BaseTask addTask(BaseTask task) {
		synchronized (this) {
			this.tasks.add(task);
		}
		return task;
	}

	public static TaskManager getInstance(Context context) {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new TaskManager();
				}
				instance.context = context;
			}
		}
		return instance;
	}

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
		i++;
		final BaseTask task = addTask(new ThumbnailTask(i, fileName, thumbnailSize, listener));
		return task;
	}

	public BaseTask newVideoPlayTask(String fileName, VideoPlayListener listener) {
		i++;
		final BaseTask task = addTask(new VideoPlayTask(i, fileName, listener));
		return task;
	}

	public BaseTask newShakeHandOneTask(ShakeHandListener listener) {
		i++;
		final BaseTask task = addTask(new ShakeHandOneTask(context, i, listener));
		return task;
	}
	public BaseTask newQueryTask(QueryRequest queryList, CommonListener listener) {
		i++;
		final BaseTask task = addTask(new QueryTask(i, queryList, listener));
		return task;
	}

	public BaseTask newCommonTask(CommonListener listener) {
		i++;
		final BaseTask task = addTask(new CommonTask(i, listener));
		return task;
	}
	
	public BaseTask newAddressTrackerTask() {
		i++;
		final BaseTask task = addTask(new AddressTrackerTask(context, i));
		return task;
	}

	/**
	 * 第三次握手: 空的就绪帧
	 */
	public BaseTask createThreeHandRequest() {
		i++;
		final BaseTask task = addTask(new BaseTask(i, FrameType.Ready_Access, null) {
			@Override
			public ByteBuffer buildRequest() {
				return new FramePacket((short) getId(), FrameType.Ready_Access, null).toBuffer();
			}
		});
		return task;
	}

	public BaseTask newVideoSliceTask(BmobSliceTask sliceTask, SubmitListener listener) {
		i++;
		final BaseTask task = addTask(new VideoSliceTask(i, sliceTask, listener));
		return task;
	}

	public BaseTask newShakeHandTwoTask(TokenInfo info, ShakeHandListener listener) {
		i++;
		final BaseTask task = addTask(new ShakeHandTwoTask(context, i, info, listener));
		return task;
	}

	/**
	 * 下载
	 */
	public BaseTask newDownloadTask(String fileName, DownloadListener listener) {
		i++;
		final BaseTask task = addTask(new DownloadTask(context, i, fileName, listener));
		return task;
	}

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
		BaseTask task = findTask(seq, type);
		this.tasks.remove(task);
	}

	public void sendReport(Connection conn, AddressInfo sessionInfo,
			List<TransferReport> reportList,  CommonListener listener) {
		if (null != conn && conn.isOpen()) {
			i++;
			final BaseTask task = addTask(new SliceReportTask(i, sessionInfo,reportList, listener));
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
	 final BaseTask task = addTask(new UploadTask(context, ++i, filePath, listener));
	 return task;
	 }

	/**
	 * 可视化获取素材列表
	 *
	 * @param conn
	 * @param listener
	 */
	public void sendCommandTask(Connection conn, CommandListener listener) {
		if (null != conn && conn.isOpen()) {
			i++;
			final BaseTask task = addTask(new CommandTask(i, listener));
			conn.write(task.buildRequest());
		}
	}
}
