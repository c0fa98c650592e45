/*
 * Receives a local thumbnail path on success, or an error code and message.
 */
package com.bmob.btp.callback;

public interface LocalThumbnailListener extends BaseListener {

	void onSuccess(String path);
}
