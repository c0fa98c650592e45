/*
 * Error callback shared by every operation listener that submit reports to.
 */
package com.bmob.btp.callback;

public interface BaseListener extends IListener {

	void onError(int code, String msg);
}
