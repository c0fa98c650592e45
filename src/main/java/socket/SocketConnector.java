package socket;

import java.net.InetSocketAddress;
import java.net.Socket;

import event.ConnectCallback;
import w.Connection;

/**
 * 在后台线程建立TCP连接，完成后回调
 */
public final class SocketConnector {

	private static final SocketConnector instance = new SocketConnector();

	public static SocketConnector getInstance() {
		return instance;
	}

	public void connect(final String host, final int port, final ConnectCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Connection connection;
				try {
					Socket socket = new Socket();
					// The connect attempt times out after 10000 ms. The callback runs on this
					// background thread, not on the caller's.
					socket.connect(new InetSocketAddress(host, port), 10000);
					connection = new Connection(SocketConnector.this, socket);
				} catch (Exception e) {
					// Exactly one callback per call: either an error with a null connection, or a
					// null error with a connection.
					callback.onConnectCompleted(e, null);
					return;
				}
				callback.onConnectCompleted(null, connection);
			}
		}, "socket-connect").start();
	}
}
