/*
 * Base runnable for ping jobs that holds the context, the address config, the job's start time and
 * its remaining count; run does nothing here, and subclasses supply the work.
 */
package r;

import android.content.Context;

import o.AddressInfo;

public class PingBase implements Runnable{
	Context context;
	AddressInfo config;
	private long startTime;
	private int remaining;
	public PingBase(Context context, long startTime, int remaining, AddressInfo config){
		this.context = context;
		this.startTime = startTime;
		this.remaining = remaining;
		this.config = config;
	}
	
	/**
	 * Fresh job: the start time is now and remaining is zero.
	 */
	public PingBase(Context context, AddressInfo config){
		this.context = context;
		this.startTime = System.currentTimeMillis();
		this.remaining = 0;
		this.config = config;
	}
	@Override
	public void run() {

	}
	/**
	 * 获取任务超时
	 */
	public final long getTimeout() {
		return com.bmob.utils.CommonUtils.toTimeoutMillis(config.getDuration());
	}

	public final AddressInfo getConfig() {
		return config;
	}
	public final int getRemaining(){
		return remaining;
	}
	public final long getStartTime(){
		return startTime;
	}
}
