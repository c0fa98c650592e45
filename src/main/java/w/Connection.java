package w;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import event.CloseCallback;
import listener.DataListener;
import socket.ByteSource;
import socket.SocketConnector;

/**
 * TCP连接: 读线程把读到的每段数据交给处理器，读到流结束时回调关闭
 */
public final class Connection {

	private final SocketConnector client;
	private final Socket socket;
	private final InetSocketAddress remoteAddress;
	private volatile DataListener handler;
	private volatile CloseCallback closeCallback;
	private volatile boolean open = true;

	public Connection(SocketConnector client, Socket socket) {
		this.client = client;
		this.socket = socket;
		this.remoteAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
		// The reader starts here. As a daemon it does not keep the JVM alive.
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "socket-reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		// Each read delivers up to 16 KiB; a chunk need not line up with a protocol frame.
		byte[] buffer = new byte[16 * 1024];
		try {
			InputStream in = socket.getInputStream();
			int count;
			while ((count = in.read(buffer)) != -1) {
				// Copies exactly count bytes so the buffer can be reused. Reading stops until a
				// handler is set.
				waitForHandler().onData(new ByteSource(Arrays.copyOf(buffer, count)));
			}
		} catch (Exception e) {
			// 连接断开
		}
		// Any exit from the loop closes the connection: end of stream, I/O error or interruption.
		close();
	}

	// 写请求后才设置处理器，先到的回复等处理器就绪
	private synchronized DataListener waitForHandler() throws InterruptedException {
		while (handler == null) {
			wait();
		}
		return handler;
	}

	public void write(ByteBuffer buffer) {
		// Consumes the buffer's remaining bytes, so its position ends at its limit.
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		try {
			OutputStream out = socket.getOutputStream();
			// The lock keeps concurrent writes from interleaving their bytes.
			synchronized (out) {
				out.write(bytes);
				out.flush();
			}
		} catch (IOException e) {
			// The caller gets no exception; a failed write only closes the connection and fires
			// the close callback.
			close();
		}
	}

	public boolean isOpen() {
		return open && !socket.isClosed();
	}

	public void close() {
		// The flag flips under the lock, so only the first call closes the socket and fires the
		// callback.
		synchronized (this) {
			if (!open) {
				return;
			}
			open = false;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		// Read once; a callback set after this point is never called.
		CloseCallback callback = closeCallback;
		if (callback != null) {
			callback.onClose();
		}
	}

	public InetSocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	public void setCloseCallback(CloseCallback callback) {
		this.closeCallback = callback;
	}

	/**
	 * Wakes the reader blocked in waitForHandler, which waits on the same monitor.
	 */
	public synchronized void setHandler(DataListener handler) {
		this.handler = handler;
		notifyAll();
	}

	public SocketConnector getClient() {
		return client;
	}
}
