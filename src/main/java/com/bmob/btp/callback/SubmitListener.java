/*
 * Slicing job callbacks: progress updates, then the result URL, or error.
 */
package com.bmob.btp.callback;

public interface SubmitListener extends BaseListener {

	void onSuccess(String url);

	void onProgress(int progress);
}
