/*
 * Receives incoming bytes as a ByteSource.
 */
package listener;

import socket.ByteSource;

public interface DataListener {

	void onData(ByteSource data);
}
