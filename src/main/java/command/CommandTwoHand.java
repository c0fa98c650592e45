/*
 * Handles the server's reply to the second handshake step. On a success status it writes a
 * three-hand request and an address tracker request, reports success to the ShakeHandListener, and
 * resends stored transfer reports for pending ping tasks. A failure status or a parse exception is
 * passed to the listener with its code and message. The command counts as finished after this
 * single response.
 */
package command;

import android.content.Context;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import java.util.List;

import o.TransferReport;

import j.BaseCommand;
import q.BaseTask;

/**
 * 命令 连接包
 */
public class CommandTwoHand extends BaseCommand {

	private frame.ResponsePacket request;
	/**
	 * Taken from the session and possibly null, so each callback is guarded.
	 */
	private ShakeHandListener handListener;
	private Context context;

	@Override
	public final void execute(final Context context, w.Connection socket, BaseTask session) {
		this.context = context;
		request = session.getResult();
		handListener = (ShakeHandListener) session.getListener();

		try {
			// 解析返回的状态值
			byte[] body = request.getBytes();

			byte[] status = new byte[2];
			for (int j = 0; j < 2; j++) {
				status[j] = body[j];
			}
			// 获取状态码：前两个字节的值加上 30000
			int statusCode = ByteUtils.toInt(status) + 30000;
			BmobLog.i("command:Two hand返回码= " + statusCode);

			s.StatusCode code = s.StatusCode.fromCode(statusCode);

			if (code == s.StatusCode.Success) {
				
				final BaseTask threeHand=q.TaskManager.getInstance(context).createThreeHandRequest();
				
				final BaseTask sendBootIp = q.TaskManager.getInstance(context).newAddressTrackerTask();
				
				// The three-hand frame is written before the address frame. If the socket is
				// closed, neither is sent and both tasks are set to ERROR, yet the listener still
				// receives the success call below.
				if(socket!=null&&socket.isOpen()){
					socket.write(threeHand.buildRequest());
					socket.write(sendBootIp.buildRequest());
				}else{
					threeHand.setState(q.TaskState.ERROR);
					sendBootIp.setState(q.TaskState.ERROR);
				}
				if (handListener != null) {
					handListener.onTwoHands(socket, statusCode, "success");
				}
				
				sendPeers(context, socket);
			} else {
				BmobLog.i("command:Two hand返回错误：" + statusCode);

				if (handListener != null) {
					handListener.onTwoHands(socket, statusCode,
							s.StatusCode.describe(code));
				}
			}

		} catch (Exception e) {
			BmobLog.i("command:Two hand：" + e);

			if (handListener != null) {
				handListener.onTwoHands(socket,
						s.StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),
						e.getMessage());
			}
		}
	}
	
	/**
	 * For each ping task, loads the reports keyed by its start time, writes them back, and sends
	 * them with the task's config. Only a successful send deletes the task and its reports, so
	 * after an error they stay stored.
	 */
	private void sendPeers(final Context context, final w.Connection socket) {
		List<r.PingTask> peers = com.bmob.utils.CommonUtils.getPingTasks(context, true);
		if (peers != null && peers.size() > 0) {
			for (int i = 0, length = peers.size(); i < length; i++) {
				final r.PingTask task = peers.get(i);
				List<TransferReport> files = db.DatabaseManager.getInstance(context).getReports(task.getStartTime());
				db.DatabaseManager.getInstance(context).updateReports(task.getStartTime(), files);
				q.TaskManager.getInstance(context).sendReport(socket, task.getConfig(), files,new CommonListener() {
					
					@Override
					public void onSuccess() {
						db.DatabaseManager.getInstance(context).deleteTask(task.getStartTime());
						db.DatabaseManager.getInstance(context).deleteReports(task.getStartTime());
					}
					
					@Override
					public void onError(int statuscode, String errormsg) {
						
					}
				});
			}
		}
	}

	@Override
	public final boolean isFinished() {
		// Always true, so this command is treated as done after one response frame.
		return true;
	}

	@Override
	public final int getCommandId() {
		return request.getCommandId();
	}

	@Override
	public final types.FrameType getCommandType() {
		return request.getCommandType();
	}

	public final void onTimeout() {

	}

	@Override
	public final void clear() {
		// Relies on context and request set by execute; calling this first throws a
		// NullPointerException.
		q.TaskManager.getInstance(context).removeTask(getCommandId(),getCommandType());
	}
}
