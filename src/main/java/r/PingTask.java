/*
 * Pings a configured external IP a set number of times, saving each result under the job's start
 * time and sending the saved reports over an open connection once the report interval has passed.
 * A job is either restored from stored state, with the IP from preferences and no connection, or
 * built live with a connection and a ping count taken from the config's interval and duration.
 */
package r;

import android.content.Context;

import com.bmob.btp.callback.CommonListener;
import com.bmob.utils.BmobLog;

import java.util.List;
import java.util.Map;

import db.DatabaseManager;
import o.AddressInfo;
import o.SessionInfo;
import o.TransferReport;
import w.Connection;
import q.TaskManager;
import g.Preferences;
import util.ShellUtils;

/**
 * 对外网IP进行ping探测并上报结果
 *
 */
public final class PingTask extends PingBase {
	private boolean started = false;
	private boolean failed = false;
	private String ip;
	private Connection connection;
	private long endTime;
	private long lastReportTime;
	/**
	 * Pings left; package-visible, and read again by the report callback to decide whether the
	 * whole job can be deleted.
	 */
	int count;
	
	public PingTask(Context context, long startTime, int remaining, int count, AddressInfo config){
		super(context,startTime,remaining, config);
		this.count = count;
		Preferences preferences = new Preferences(context);
		ip = preferences.getValue("network_ip", "");
	}
	
	public PingTask(Context context, Connection connection, AddressInfo config, String ip){
		super(context, config);
		this.connection = connection;
		this.count= com.bmob.utils.CommonUtils.countPings(config.getInterval(), config.getDuration());
		this.ip = ip;
	}
	
	@Override
	public final void run() {
		super.run();
		try {
			// A previous exception sets failed, so a later run on the same object does nothing.
			if (failed || ip.equals("")) {
				// 不进行探测
				BmobLog.i("PingTask-->外网ip为空");
			} else if (!isHostAddress(ip)) {
				// 不进行探测
				BmobLog.i("PingTask-->外网ip格式不正确");
			} else {
				lastReportTime = System.currentTimeMillis();
				while (count > 0) {
					//当前的时间
					String time = com.bmob.utils.CommonUtils.formatTime(System.currentTimeMillis());
					Map<String, String> map = ShellUtils.execute(new String[]{"ping -c 1 " +  ip});
					SessionInfo info = com.bmob.utils.CommonUtils.getSessionInfo(context, ip);
					String msg=map.get("msg");
					// A missing entry or non-numeric text makes these parses throw, which ends the
					// loop through the outer catch.
					int status=Integer.parseInt(map.get("status"));
					long datasize=Long.parseLong(map.get("datasize"));
					int responsetime=Integer.parseInt(map.get("responsetime"));
					String startTime = com.bmob.utils.CommonUtils.formatCurrentTime();
					TransferReport report=new TransferReport(info, time, startTime, msg, status, responsetime, datasize);
					DatabaseManager.getInstance(context).saveReport(getStartTime(), report);
					count--;
					DatabaseManager.getInstance(context).updateCount(getStartTime(), count);
					if (count == 0) {
						DatabaseManager.getInstance(context).updateStatus(getStartTime(), 1);
					}
					try {
						Thread.sleep(config.getInterval());
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					endTime = System.currentTimeMillis();
					// The report interval is in seconds; for example, 5 means a send once more
					// than 5000 ms have passed since the last one, checked only after each sleep.
					if ((endTime - lastReportTime) > (config.getReportInterval() * 1000L)) {
						if (connection != null && connection.isOpen()) {
							List<TransferReport> list = DatabaseManager.getInstance(context).getReports(getStartTime());
							DatabaseManager.getInstance(context).updateReports(getStartTime(), list);
							TaskManager.getInstance(context).sendReport(connection, config, list, new CommonListener(){
								@Override
								public void onError(int errorcode, String arg0) {
								}
								@Override
								public void onSuccess() {
									if (count == 0) {
										DatabaseManager.getInstance(context).deleteTask(getStartTime());
									}
									DatabaseManager.getInstance(context).deleteReports(getStartTime());
								}
								
							});
						}
						lastReportTime = endTime;
						endTime = 0;
					}
				}
			}
		} catch (Exception e) {
			failed = true;
			BmobLog.i("PingTask--->执行异常:"+e.getMessage());
		}
	}

	private static boolean isHostAddress(String host) {
		if (host.startsWith("-")) {
			return false;
		}
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			boolean allowed = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
					|| (c >= 'A' && c <= 'Z') || c == '.' || c == ':' || c == '-';
			if (!allowed) {
				return false;
			}
		}
		return true;
	}
}
