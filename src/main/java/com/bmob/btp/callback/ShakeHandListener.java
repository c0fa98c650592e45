/*
 * Reports both handshake steps; only the second step also supplies the Connection.
 */
package com.bmob.btp.callback;

import w.Connection;

public interface ShakeHandListener extends IListener {

	void onOneHands(int code, String msg);

	void onTwoHands(Connection connection, int code, String msg);
}
