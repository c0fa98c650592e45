/*
 * Clears the owning client's connected flag when the socket closes, so the next checkConnection
 * call reconnects.
 */
package client;

import com.bmob.utils.BmobLog;

import event.CloseCallback;

/**
 * socket关闭后的回调
 */
final class SocketCloseHandler implements CloseCallback {

	private BaseSocketClient owner;
	
	SocketCloseHandler(BaseSocketClient owner) {
		this.owner = owner;
	}

	@Override
	public void onClose() {
		BmobLog.i("----socket连接已关闭------");
		//socket关闭，则重新设置连接状态
		owner.connected.set(false);
	}

}
