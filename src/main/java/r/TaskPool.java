/*
 * Runs ping jobs on a fixed pool of two threads, so at most two ping at once and the rest wait in
 * the executor's queue. run submits every stored pending job, and addTask saves a new job before
 * submitting it.
 */
package r;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import db.DatabaseManager;

/**
 * 线程池
 */
public final class TaskPool implements Runnable {
	private final List<PingBase> tasks = new ArrayList<PingBase>();
	private final ExecutorService executor;
	private static volatile TaskPool instance = null;
	private static Object lock = new Object();
	private Context context;
	public TaskPool() {
		this.executor = Executors.newFixedThreadPool(2);
	}

	public static TaskPool getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new TaskPool();
				}
				// Set only when the instance is created, so later calls with another context leave
				// the first one in place.
				instance.context = context;
			}
		}
		return instance;
	}
	@Override
	public void run() {
		// 获取待执行的任务
		List<PingTask> list = com.bmob.utils.CommonUtils.getPingTasks(context, false);
		tasks.addAll(list);
		// 直接执行
		for (int i = 0; i < tasks.size(); i++) {
			PingBase task = tasks.get(i);
			executor.execute(task);
		}
		tasks.clear();
	}
	
	public final void addTask(PingBase task){
		synchronized(tasks){
			DatabaseManager.getInstance(context).saveTask(task);
			executor.execute(task);
		}
	}
}
