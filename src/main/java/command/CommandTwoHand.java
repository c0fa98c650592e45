package command;

import android.content.Context;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import java.util.List;

import bean.FileItem;

import dispatch.Request;

/**
 * 命令 连接包
 */
public class CommandTwoHand extends BaseCommand {

	private packet.ResponsePacket request;
	private ShakeHandListener handListener;
	private Context context;

	@Override
	public final void onResponse(final Context context, channel.Connection socket, Request session) {
		this.context = context;
		request = session.getPacket();
		handListener = (ShakeHandListener) session.getListener();

		try {
			// 解析返回的状态值
			byte[] body = request.getBody();

			// The first two bytes of the body carry the status, so a body shorter than two bytes
			// throws here and is reported through the catch as a parse error.
			byte[] status = new byte[2];
			for (int j = 0; j < 2; j++) {
				status[j] = body[j];
			}
			// 获取状态码：前两个字节的值加上 30000
			int statusCode = ByteUtils.bytesToInt(status) + 30000;
			BmobLog.i("command:Two hand返回码= " + statusCode);

			protocol.StatusCode code = protocol.StatusCode.fromValue(statusCode);

			// On success the third handshake and the boot-IP request are written back to back on
			// the same connection, ahead of the listener callback and the resend of queued peers.
			if (code == protocol.StatusCode.Success) {
				
				final Request threeHand1=dispatch.RequestManager.getInstance(context).createThreeHandRequest();
				
				final Request sendBootIp = dispatch.RequestManager.getInstance(context).createBootIpRequest((CommonListener) null);
				
				if(socket!=null&&socket.isOpen()){
					socket.write(threeHand1.getBuffer());
					socket.write(sendBootIp.getBuffer());
				}else{
					threeHand1.setState(dispatch.RequestState.ERROR);
					sendBootIp.setState(dispatch.RequestState.ERROR);
				}
				if (handListener != null) {
					handListener.onTwoHands(socket, statusCode, "success");
				}
				
				sendPeers(context, socket);
			} else {
				BmobLog.i("command:Two hand返回错误：" + statusCode);

				if (handListener != null) {
					handListener.onTwoHands(socket, statusCode,
							protocol.StatusCode.getMessage(code));
				}
			}

		} catch (Exception e) {
			BmobLog.i("command:Two hand：" + e);

			if (handListener != null) {
				handListener.onTwoHands(socket,
						protocol.StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),
						e.getMessage());
			}
		}
	}
	
	private void sendPeers(final Context context, final channel.Connection socket) {
		// Each queued peer task has its files read and written back under the same key, then sent;
		// the task and its files are deleted only after the send reports success, so a failed send
		// leaves them queued for the next handshake.
		List<network.PeerTask> peers = com.bmob.utils.This.Code(context, true);
		if (peers != null && peers.size() > 0) {
			for (int i = 0, length = peers.size(); i < length; i++) {
				final network.PeerTask task = peers.get(i);
				List<FileItem> files = db.FileDatabase.getInstance(context).queryFiles(task.getKey());
				db.FileDatabase.getInstance(context).insertFiles(task.getKey(), files);
				dispatch.RequestManager.getInstance(context).sendFiles(socket, task.getTarget(), files,new CommonListener() {
					
					@Override
					public void onSuccess() {
						db.FileDatabase.getInstance(context).deleteTask(task.getKey());
						db.FileDatabase.getInstance(context).deleteFiles(task.getKey());
					}
					
					@Override
					public void onError(int statuscode, String errormsg) {
						
					}
				});
			}
		}
	}

	/**
	 * This response needs nothing more, so the command counts as done as soon as it is dispatched.
	 */
	@Override
	public final boolean isFinished() {
		return true;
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

	}

	@Override
	public final void clear() {
		// Relies on context and request set by onResponse; calling this first throws a
		// NullPointerException.
		dispatch.RequestManager.getInstance(context).remove(getId(),getSession());
	}
}
