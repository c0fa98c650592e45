/*
 * Lazily created singleton client that sends file-service operations over a socket connection. The
 * private constructor runs once per process: it registers a command class for each frame type with
 * CommandFactory and starts a TaskPool thread. Each public operation asks TaskManager to build a
 * task from its arguments and listener, then passes it to submit(). submit() runs checkConnection
 * first. On success it writes the task's request to mSocket. On failure it calls removeTask with
 * the task's id and type and reports the code and message to the caller's listener through
 * postError.
 */
package com.bmob;

import android.content.Context;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.video.BmobSliceTask;

import cache.FileCache;
import client.BaseSocketClient;
import command.CommandDownload;
import command.CommandExtraAddress;
import command.CommandTwoHand;
import j.CommandFactory;
import j.HandshakeCommand;
import j.ServerResponseCommand;
import j.UploadCommand;
import o.QueryRequest;
import q.BaseTask;
import q.TaskManager;
import r.TaskPool;
import types.FrameType;

/**
 * 文件传输库入口: 每个业务先确认连接可用(握手并获取开发者配置)，再在连接上发送任务
 */
public final class BmobPro extends BaseSocketClient {

	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly constructed
	 * instance to another thread.
	 */
	private static volatile BmobPro instance = null;
	private final Context context;
	private final FileCache fileCache;

	private BmobPro(Context context) {
		// Holds the application context rather than the caller's, so the singleton does not keep
		// an activity alive.
		this.context = context.getApplicationContext();
		this.fileCache = new FileCache(this.context.getCacheDir());
		// Maps each frame type to the command class CommandFactory uses for it; doing it in the
		// constructor means it happens exactly once, before any task is submitted.
		CommandFactory.register(FrameType.ShakeHands_One, HandshakeCommand.class);
		CommandFactory.register(FrameType.ShakeHands_Two, CommandTwoHand.class);
		CommandFactory.register(FrameType.GetBusiData, ServerResponseCommand.class);
		CommandFactory.register(FrameType.UpLoad, UploadCommand.class);
		CommandFactory.register(FrameType.Download, CommandDownload.class);
		CommandFactory.register(FrameType.Extra_Address_Tracker, CommandExtraAddress.class);
		// 恢复未完成的网络探测
		new Thread(TaskPool.getInstance(this.context)).start();
	}

	/**
	 * Only the first call's context is used; every later call returns the same instance whatever
	 * context it passes.
	 */
	public static BmobPro getInstance(Context context) {
		if (instance == null) {
			synchronized (BmobPro.class) {
				if (instance == null) {
					instance = new BmobPro(context);
				}
			}
		}
		return instance;
	}

	public String getCacheDownloadDir() {
		return fileCache.getDownloadDir();
	}

	private void submit(final BaseTask task, final BaseListener listener) {
		// The task already exists in TaskManager here, so the error path must remove it again.
		checkConnection(context, true, new CommonListener() {
			@Override
			public void onSuccess() {
				// Reached only after checkConnection reports success, so the request is never
				// written on a connection that failed to come up.
				mSocket.write(task.buildRequest());
			}

			@Override
			public void onError(int code, String msg) {
				// Removing by both id and type matches how TaskManager is asked to drop the task
				// before the listener learns of the failure.
				TaskManager.getInstance(context).removeTask(task.getId(), task.getType());
				postError(listener, code, msg);
			}
		});
	}

	public void upload(String filePath, UploadListener listener) {
		submit(TaskManager.getInstance(context).newUploadTask(filePath, listener), listener);
	}

	public void download(String fileName, DownloadListener listener) {
		submit(TaskManager.getInstance(context).newDownloadTask(fileName, listener), listener);
	}

	public void getThumbnail(String fileName, int thumbnailSize, ThumbnailListener listener) {
		submit(TaskManager.getInstance(context).newThumbnailTask(fileName, thumbnailSize, listener), listener);
	}

	public void getVideoPlayUrl(String fileName, VideoPlayListener listener) {
		submit(TaskManager.getInstance(context).newVideoPlayTask(fileName, listener), listener);
	}

	public void submitSliceTask(BmobSliceTask sliceTask, SubmitListener listener) {
		submit(TaskManager.getInstance(context).newVideoSliceTask(sliceTask, listener), listener);
	}

	public void reportPlay(String fileName, long playTime, CommonListener listener) {
		submit(TaskManager.getInstance(context).newQueryTask(new QueryRequest(fileName, playTime), listener), listener);
	}
}
