/*
 * Adds an untyped success result to the inherited error callback.
 */
package com.bmob.btp.callback;

public interface CommandListener extends BaseListener {

	void onSuccess(Object result);
}
