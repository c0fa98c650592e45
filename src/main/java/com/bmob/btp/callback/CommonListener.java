/*
 * Success with no data, plus error; used by checkConnection and reportPlay.
 */
package com.bmob.btp.callback;

public interface CommonListener extends BaseListener {

	void onSuccess();
}
