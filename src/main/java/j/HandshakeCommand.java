/*
 * Handles the server's reply to the first handshake step. It checks the status, removes two
 * encryption layers from the payload, and parses the result into a TokenInfo. The first layer is
 * AES keyed by a 16-byte id from the reply; the second is DES keyed by local IP and app-key bytes.
 * The token's session id and version open a connection to a second server. Once connected, the
 * first connection is closed and the second handshake request is written on the new one. Failures
 * are reported through the ShakeHandListener's onOneHands.
 */
package j;

import android.content.Context;

import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;
import receiver.ReceiveDataHandler;
import frame.ResponsePacket;
import p.EncryptedPacket;

import java.net.InetSocketAddress;

import o.TokenInfo;

import org.json.JSONObject;

import q.BaseTask;
import q.TaskManager;
import s.CipherType;
import types.FrameType;
import s.StatusCode;
import w.Connection;
import event.ConnectCallback;

public class HandshakeCommand extends BaseCommand{
	private ResponsePacket packet;
	private Context context;
	private Connection connection;
	ShakeHandListener shakeHandListener;
	public HandshakeCommand(){
		
	}
	@Override
	public int getCommandId() {

		return packet.getCommandId();
	}

	@Override
	public void clear() {
		TaskManager.getInstance(context).removeTask(getCommandId(), getCommandType());
	}

	@Override
	public boolean isFinished() {
		// Returns true whatever the outcome of execute.
		return true;
	}

	public FrameType getCommandType(){
		return packet.getCommandType();
	}

	@Override
	public void release() {
		connection.close();
	}
	
	@Override
	public final void execute(Context context, Connection conn, BaseTask message) {
		this.context = context;
		packet = message.getResult();
		connection = conn;
		// This cast runs before the try block, so a listener of another type throws
		// ClassCastException out of execute.
		shakeHandListener = (ShakeHandListener) message.getListener();
		try {
			/**
			 * 接收到服务器的第一次验证返回信息
			 */
			byte[] bdata = packet.getBytes();
			/**
			 * 得到状态字节数组
			 */
			byte[] bStatus = new byte[2];
			for (int i = 0; i < 2; i++) {
				bStatus[i] = bdata[i];
			}
			/**
			 * 处理状态
			 */
			int status = ByteUtils.toInt(bStatus) + 30000;
			// The two leading bytes hold a status offset by 30000: a raw value N becomes code
			// 30000 + N before lookup.
			StatusCode mStatusCode = StatusCode.fromCode(status);
			if (mStatusCode == StatusCode.Success) {/**
			 * 命令执行成功，接下来读取16字节随机ID和封包里的数据
			 */
				/**
				 * 先得到随机的16字节ID数组
				 */
				byte[] bRandomId = new byte[16];
				for (int i = 0; i < 16; i++) {
					// Byte 2 is skipped, so the id spans bytes 3 to 18 and the encrypted body
					// starts at byte 19; a 51-byte reply leaves a 32-byte body.
					bRandomId[i] = bdata[i + 1 + 2];
				}
				/**
				 * 得到真正的数据字节数组,（去除16位随机ID后剩下的）
				 */
				byte[] bTrueBodys = new byte[bdata.length - 17 - 2];
				for (int j = 0; j < bTrueBodys.length; j++) {
					bTrueBodys[j] = bdata[j + 17 + 2];
				}
				/**
				 * 对剩下的密文数据先AES后DES解密，DES密钥由当前IP字节与APPkey字节组成
				 */
				String appKeys = common.DeviceUtils
						.getAppKey(context);
				/**
				 * 得到当前的网络IP地址
				 */
				String ip = com.bmob.utils.CommonUtils.getLocalIpAddress(true);
				// The port only satisfies the InetSocketAddress constructor; it does not change
				// the address bytes read below.
				int port = 100;
				/**
				 * 得到IP地址的字节数组
				 */
				InetSocketAddress inetAddress = new InetSocketAddress(ip, port);
				byte[] IPByteTemp = inetAddress.getAddress().getAddress();
				byte[] bDesKey = new byte[8];
				byte[] appKeyTemp = ByteUtils.stringToBytes(appKeys);
				int pKey = 0;
				// IP bytes come first and app-key bytes fill the rest. An IPv4 address gives 4 IP
				// bytes followed by app-key bytes 0 to 3. An IPv6 address fills all 8 bytes from
				// the IP.
				for (int m = 0; m < 8; m++) {
					if (m < IPByteTemp.length)
						bDesKey[m] = IPByteTemp[m];
					else {
						bDesKey[m] = appKeyTemp[pKey++];
					}
				}

				/**
				 * 对反馈的数据再次进行解密得到正确的JSON数据
				 */
				byte[] decryptAES = p.CipherUtils.decrypt(bTrueBodys,
						bRandomId, CipherType.AES
						);
				// The AES layer keyed by the random id is removed first, then the DES layer.
				byte[] decryptDES = p.CipherUtils
						.decrypt(decryptAES, bDesKey,
								CipherType.DES);

				/**
				 * 把得到的真正JSON数据实例化为TokenInfo
				 */
				EncryptedPacket mresult = new EncryptedPacket(decryptDES,
						null, (byte) 1);
				String temp = ByteUtils.toText(mresult.getPayload());
				TokenInfo tokenInfo = new TokenInfo(new JSONObject(temp));
				BmobLog.i("command:One hand解密后得到的真实数据= " + temp);
				/**
				 * 根据返回的信息连接Job Server
				 */
				connection.getClient().connect(tokenInfo.getSessionId(),tokenInfo.getSessionVersion(), new ConnectCallback(){
							@Override
							public final void onConnectCompleted(Exception ex, Connection client) {
								if (ex == null){
									release();
									BmobLog.i("command:One-->连接Job Server成功:");
									// An existing second-step task is reused; only when none is
									// pending is a new one built from the token and the same
									// listener.
									BaseTask mTaskStatus = TaskManager.getInstance(context).findHandshakeTwoTask();
									if(mTaskStatus == null){
										mTaskStatus = TaskManager.getInstance(context).newShakeHandTwoTask(tokenInfo, shakeHandListener);
									}
									// The request is written before the receive handler is
									// attached to the new connection.
									client.write(mTaskStatus.buildRequest());
									client.setHandler(new ReceiveDataHandler(context, client));
								}else {
									BmobLog.i("command:One-->连接Job Server失败 = " + ex.getMessage());
									if(shakeHandListener != null)
									shakeHandListener.onOneHands(StatusCode.SDK_ERROR_CONNECT_JOB_SERVER_FAIL.getValue(),
											StatusCode.describe(StatusCode.SDK_ERROR_CONNECT_JOB_SERVER_FAIL));
								}
							}
				});
			} else {
				BmobLog.i("command:One hand返回错误：" + status);
				if(shakeHandListener != null)
				shakeHandListener.onOneHands(status, StatusCode.describe(mStatusCode));
			}
		} catch (Exception e) {
			// Short or malformed replies, decryption failures, JSON errors and synchronous connect
			// errors all end here and are reported with the parse-exception code.
			BmobLog.i("command:One hand：" + e);
			if(shakeHandListener != null)
			shakeHandListener.onOneHands(StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),e.getMessage());
		}
	}
	

}
