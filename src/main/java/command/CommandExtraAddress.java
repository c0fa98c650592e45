package command;

import android.content.Context;

import com.bmob.btp.callback.CommandListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import bean.AddressInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import dispatch.Request;

/** 获取外网IP和端口号
 */
public class CommandExtraAddress extends BaseCommand {

	private packet.ResponsePacket request;

	@Override
	public final void onResponse(Context context, final channel.Connection socket, Request session) {
		request = session.getPacket();

		try {
			if (request != null) {
				// 解析返回的状态值
				byte[] body = request.getBody();
				
				byte[] status = new byte[2];
				for (int j = 0; j < 2; j++) {
					status[j] = body[j];
				}
				int statusCode = ByteUtils.bytesToInt(status) + 30000;
				
				protocol.StatusCode code = protocol.StatusCode.fromValue(statusCode);
				//判断状态码
				if (code == protocol.StatusCode.Success) {
					
					// The address list is a JSON array held in everything after the two status
					// bytes.
					byte[] data = new byte[body.length - 2];

					for (int j = 0; j < data.length; j++) {
						data[j] = body[j + 2];
					}
					String str = ByteUtils.bytesToString(data);
					JSONArray array = new JSONArray(str);
					if(array.length() > 0){
						for (int i = 0, length = array.length(); i < length; i++) {
							JSONObject jo = array.getJSONObject(i);
							AddressInfo info = new AddressInfo(jo);
							// Type 0 stores the external IP and port, and a later entry of the
							// same type overwrites an earlier one.
							prefs.Preferences x = new prefs.Preferences(context);
							if (info.getType() == 0) {
								String ip = info.getIp();
								String port = info.getPort();
								x.put(
										"extra_ip", ip);
								x.put("extra_port", port);
							}else if(info.getType() == protocol.AddressType.NETWORK_CHANGE) {
								
								final Context con = context;
								final AddressInfo item = info;
								final network.NetworkWatcher Ulistener = network.NetworkWatcher.getInstance(con);
								// When no network IP is stored yet, it is fetched first, and the
								// peer watcher thread starts only from the success callback; an
								// error leaves the watcher unstarted.
								String ip = x.getValue("network_ip","");
								if(ip.equals("")){
									dispatch.RequestManager.getInstance(con).requestNetworkIp(socket,new CommandListener() {

										@Override
										public void onSuccess(Object result) {
											network.PeerTask Utask = new network.PeerTask(con, socket, item, (String) result);
											Ulistener.setTask(Utask);
											new Thread(Ulistener).start();
										}

										@Override
										public void onError(int statuscode, String errormsg) {
											
										}
									});
								}else{
									network.PeerTask Utask = new network.PeerTask(con, socket, item,ip);
									Ulistener.setTask(Utask);
									new Thread(Ulistener).start();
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
			// Short bodies, malformed JSON and bad entries all end up here and are only logged;
			// entries before the failing one have already been applied.
			BmobLog.i("CommandExtraAddress解析返回的数据出错：" + e);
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

	}

	@Override
	public final void clear() {
		
	}

}
