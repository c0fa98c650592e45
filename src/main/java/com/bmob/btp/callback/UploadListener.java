/*
 * Upload progress, then final file name and URL, or error.
 */
package com.bmob.btp.callback;

public interface UploadListener extends BaseListener {

	void onProgress(int progress);

	void onSuccess(String fileName, String url);
}
