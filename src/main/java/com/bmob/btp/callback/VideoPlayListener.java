/*
 * Play address result with a cached flag and response, or error.
 */
package com.bmob.btp.callback;

import o.VideoPlayResponse;

public interface VideoPlayListener extends BaseListener {

	void onSuccess(boolean cached, VideoPlayResponse response);
}
