/*
 * Callback that receives the outcome of a connect attempt: an exception and a connection.
 */
package event;

import w.Connection;

public interface ConnectCallback {

	void onConnectCompleted(Exception exception, Connection connection);
}
