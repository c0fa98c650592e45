/*
 * Parses an address reply: two status bytes, then a JSON array of address entries. Type 0 entries
 * store their ip and port in preferences. NETWORK_CHANGE entries queue a PingTask, using the
 * stored network_ip or, if that is empty, first requesting one over the socket. Failures are only
 * logged, and no listener is notified.
 */
package command;

import android.content.Context;

import com.bmob.btp.callback.CommandListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import o.AddressInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import j.BaseCommand;
import q.BaseTask;

/** 获取外网IP和端口号
 */
public class CommandExtraAddress extends BaseCommand {

	/**
	 * Set only by execute; getCommandId and getCommandType dereference it.
	 */
	private frame.ResponsePacket request;

	@Override
	public final void execute(Context context, final w.Connection socket, BaseTask session) {
		request = session.getResult();

		try {
			// With no result packet nothing is parsed and nothing is logged.
			if (request != null) {
				// 解析返回的状态值
				byte[] body = request.getBytes();
				
				byte[] status = new byte[2];
				for (int j = 0; j < 2; j++) {
					status[j] = body[j];
				}
				int statusCode = ByteUtils.toInt(status) + 30000;
				
				s.StatusCode code = s.StatusCode.fromCode(statusCode);
				//判断状态码
				if (code == s.StatusCode.Success) {
					
					// The JSON text starts right after the two status bytes.
					byte[] data = new byte[body.length - 2];

					for (int j = 0; j < data.length; j++) {
						data[j] = body[j + 2];
					}
					String str = ByteUtils.toText(data);
					JSONArray array = new JSONArray(str);
					if(array.length() > 0){
						for (int i = 0, length = array.length(); i < length; i++) {
							JSONObject jo = array.getJSONObject(i);
							AddressInfo info = new AddressInfo(jo);
							// A new Preferences instance is created for each entry; a later type 0
							// entry overwrites the ip and port of an earlier one.
							g.Preferences preferences = new g.Preferences(context);
							if (info.getType() == 0) {
								String ip = info.getIp();
								String port = info.getPort();
								preferences.putValue(
										"extra_ip", ip);
								preferences.putValue("extra_port", port);
							}else if(info.getType() == protocol.AddressType.NETWORK_CHANGE) {
								
								final r.TaskPool taskPool = r.TaskPool.getInstance(context);
								String ip = preferences.getValue("network_ip","");
								// With no stored ip, the PingTask is added only in onSuccess,
								// using the result as the ip, so an error leaves that entry
								// without a ping.
								if(ip.equals("")){
									q.TaskManager.getInstance(context).sendCommandTask(socket,new CommandListener() {

										@Override
										public void onSuccess(Object result) {
											taskPool.addTask(new r.PingTask(context, socket, info, (String) result));
										}

										@Override
										public void onError(int statuscode, String errormsg) {
											
										}
									});
								}else{
									taskPool.addTask(new r.PingTask(context, socket, info,ip));
								}
							}
						}
					}
				} else {
					BmobLog.i("CommandExtraAddress-->状态码错误："
							+ statusCode);
				}
			}
		} catch (Exception e) {
			BmobLog.i("CommandExtraAddress解析返回的数据出错：" + e);
		}
	}

	@Override
	public final boolean isFinished() {
		// Returns the inherited flag, which execute does not change.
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

	public final void onTimeout() {

	}

	@Override
	public final void clear() {
		
	}

}
