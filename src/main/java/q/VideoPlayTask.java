/*
 * Task that requests playback of a file, sending a play request built from the file name and the
 * value 2 as business type 5.
 */
package q;

import com.bmob.btp.callback.VideoPlayListener;

import java.nio.ByteBuffer;

import message.VideoPlayRequest;
import types.FrameType;

/**
 * 函数名称 : GetData5 
 * 函数功能 : 视频播放请求
 */

public final class VideoPlayTask extends BaseTask {

	private String fileName;	//素材文件名称
	
	public VideoPlayTask(int seq, String fileName, VideoPlayListener listener) {
		super(seq, FrameType.GetBusiData, listener);
		this.fileName = fileName;
	}

	@Override
	public ByteBuffer buildRequest() {
		VideoPlayRequest reqInterval = new VideoPlayRequest(fileName ,2);
		return buildBusiRequest(this.getId(), 5, reqInterval);
	}

}
