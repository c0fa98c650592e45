/*
 * Keeps a single socket connection ready for subclasses and sends listener callbacks to the main
 * thread. checkConnection first checks whether the stored connection is still open. It then either
 * reports success or calls connect, which opens a socket to the cached or default server address
 * and sends the first handshake request. When the second handshake succeeds, the connection is
 * stored in the shared static mSocket and its close callback is wired to SocketCloseHandler. When
 * configuration is requested, a common task is also sent before success is reported. The connected
 * and configLoaded flags carry state between calls.
 */
package client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.LocalThumbnailListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.utils.BmobLog;

import event.CloseCallback;
import event.ConnectCallback;

import receiver.ReceiveDataHandler;

import g.Preferences;

import q.BaseTask;
import q.TaskManager;

import java.util.concurrent.atomic.AtomicBoolean;

import w.Connection;
import socket.SocketConnector;

import s.StatusCode;

public abstract class BaseSocketClient {

	/**
	 * connected is set after a successful handshake and cleared by SocketCloseHandler or by a
	 * failed open check. configLoaded is set once the common task succeeds and is never cleared
	 * here.
	 */
	final AtomicBoolean connected = new AtomicBoolean(false);//用于标识当前是否处于连接成功状态
	final AtomicBoolean configLoaded = new AtomicBoolean(false);//用于标识是否已获取过基础配置信息
	/**
	 * The field is static, so every client instance shares the most recent handshaken connection.
	 */
	public static volatile Connection mSocket = null;
	CloseCallback closeHandler = new SocketCloseHandler(this);
	
	public void checkConnection(final Context context, boolean getConfig, final CommonListener listener){
		// The flag is trusted only after the stored socket is confirmed open. A closed socket
		// downgrades the flag, so the steps below reconnect.
		if(connected.get()){
			if(mSocket!=null && mSocket.isOpen()){
				BmobLog.i("----socket连接存在---");
				connected.set(true);
			}else{
				BmobLog.i("----socket连接未建立---");
				connected.set(false);
			}
		}
		
		// When configuration is requested, it connects again whenever either flag is false, even
		// if a socket is already connected, and it sends the common task over the new connection.
		if(getConfig){
			if(connected.get() && this.configLoaded.get()){
				BmobLog.i("---socket连接可用且已经获取过基础配置信息---");
				if(listener!=null){
					listener.onSuccess();
				}
			}else{
				BmobLog.i("---未建立socket连接或未获取过最新的基础配置信息---");
				this.connect(context, new CommandListener() {
					
					@Override
					public void onSuccess(Object result) {
						// 二次握手成功，连接可用
						BmobLog.i("---二次握手成功--");
						connected.set(true);
						TaskManager.getInstance(context).sendCommonTask((Connection) result, new CommonListener() {
							
							@Override
							public void onSuccess() {
								// 获取基础配置信息成功
								BmobLog.i("---getdata0成功---");
								configLoaded.set(true);
								if(listener!=null){
									listener.onSuccess();
								}
							}
							
							@Override
							public void onError(int code, String msg) {
								if(listener!=null){
									listener.onError(code, msg);
								}
							}
						});
					}
					
					@Override
					public void onError(int code, String msg) {
						if(listener!=null){
							listener.onError(code, msg);
						}
					}
				});
			}
			
		}else{
			if (connected.get()) {
				BmobLog.i("---socket连接可用---");
				if(listener!=null){
					listener.onSuccess();
				}
			} else {
				BmobLog.i("---socket连接不可用---");
				this.connect(context, new CommandListener(){
					
					@Override
					public void onSuccess(Object result) {
						connected.set(true);
						if(listener!=null){
							listener.onSuccess();
						}
					}
					
					@Override
					public void onError(int code, String msg) {
						if(listener!=null){
							listener.onError(code, msg);
						}
					}
				});
			}
		}
	}
	
	private void connect(final Context context, final CommandListener listener) {
		ShakeHandListener shakeHandListener = new ShakeHandListener() {
			
			@Override
			public void onTwoHands(Connection connection, int code, String msg) {
				// Only a success code stores the connection. Any other code drops the cached
				// address, so the next connect falls back to the default address and port.
				if (code == StatusCode.Success.getValue()) {
					// 二次握手成功，连接可用
					mSocket = connection;
					connection.setCloseCallback(closeHandler);
					listener.onSuccess(connection);
				} else {
					Preferences spUtil = new Preferences(context);
					//连接失败，清除缓存的ip和端口
					spUtil.remove("extra_ip");//清除缓存中的服务器Ip
					spUtil.remove("extra_port");//清除缓存中的服务器Port
					listener.onError(code, msg);
				}
			}

			@Override
			public void onOneHands(int code, String msg) {
				listener.onError(code, msg);
			}
		};
		Preferences spUtil = new Preferences(context);
		// The server address comes from Preferences and falls back to a default host and port
		// 20007 when nothing is cached. The stored port must be numeric for Integer.parseInt.
		String currentIp = spUtil.getValue("extra_ip", "newfile.server.example");//获取当前连接的服务器IP
		String currentPort = spUtil.getValue("extra_port", String.valueOf(20007));//获取当前连接的服务器Port
		
		// 建立连接，成功后发送握手请求
		SocketConnector.getInstance().connect(currentIp, Integer.parseInt(currentPort), new ConnectCallback() {

			@Override
			public void onConnectCompleted(Exception exception, Connection connection) {
				if(exception==null){
					// A pending first-handshake task is reused when TaskManager still holds one.
					// Otherwise a new one is created with this listener.
					BaseTask request = TaskManager.getInstance(context).findHandshakeOneTask();
					if(request==null){
						request = TaskManager.getInstance(context).newShakeHandOneTask(shakeHandListener);
					}
					// Replies from the server, including the handshake answers, are handled by
					// ReceiveDataHandler, which is attached right after the request is written.
					connection.write(request.buildRequest());
					// 处理服务器的回复消息
		    		connection.setHandler(new ReceiveDataHandler(context, connection));
				}else{
					// A failed socket open is reported as a connect failure that carries the
					// exception message.
					listener.onError(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), exception.getMessage());
				}
			}

		});
    	
    	
	}
	
	/**
	 * 在主线程回调失败
	 * @param listener
	 * @param errorcode
	 * @param msg
	 */
	public void postError(final BaseListener listener, final int errorcode, final String msg) {
		postResponse(new Runnable() {
					
			public void run() {
				if (listener != null) {
					listener.onError(errorcode, msg);
				}
			}
		});
	}
	
	/**
	 * 在主线程回调缩略图生成成功
	 * @param listener
	 * @param path
	 */
	public void postThumbnailSuccess(final LocalThumbnailListener listener, final String path) {
		postResponse(new Runnable() {
					
			public void run() {
				if (listener != null) {
					listener.onSuccess(path);
				}
			}
		});
	}
	
	
	/**
	 * 在主线程回调上传成功
	 * @param listener
	 * @param filename
	 * @param url
	 */
	public void postUploadSuccess(final UploadListener listener, final String filename, final String url) {
		postResponse(new Runnable() {
					
			public void run() {
				if (listener != null) {
					// Progress is forced to 100 before success, while the download callback below
					// reports success first and progress second.
					listener.onProgress(100);
					listener.onSuccess(filename,url);
				}
			}
		});
	}
	
	/**
	 * 在主线程回调下载成功
	 * @param listener
	 * @param path
	 */
	public void postDownloadSuccess(final DownloadListener listener, final String path) {
		postResponse(new Runnable() {
					
			public void run() {
				if (listener != null) {
					listener.onSuccess(path);
					listener.onProgress(path,100);
				}
			}
		});
	}
	
	/**
	 * Each call creates a Handler on the main looper, so every post method runs its listener on
	 * the UI thread.
	 */
	public void postResponse(Runnable runnable) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(runnable);
	}
}
