/*
 * Download callbacks: progress with the path, final path, and inherited error.
 */
package com.bmob.btp.callback;

public interface DownloadListener extends BaseListener {

	void onSuccess(String path);

	void onProgress(String path, int progress);
}
