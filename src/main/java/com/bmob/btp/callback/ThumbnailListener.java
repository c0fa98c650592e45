/*
 * Thumbnail result as file name and URL, or an error.
 */
package com.bmob.btp.callback;

public interface ThumbnailListener extends BaseListener {

	void onSuccess(String fileName, String url);
}
