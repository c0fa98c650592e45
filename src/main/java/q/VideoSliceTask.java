/*
 * Task that submits a video segmentation job. The constructor copies the encoding settings from a
 * slice task. buildRequest joins width and height into a size string and sends a VideoTaskInfo as
 * business type 4.
 */
package q;

import com.bmob.btp.callback.SubmitListener;
import com.bmob.video.BmobSliceTask;

import java.nio.ByteBuffer;

import o.VideoTaskInfo;
import types.FrameType;

/**
 * 函数名称 : GetData4 
 * 函数功能 : 视频分段任务
 */

public final class VideoSliceTask extends BaseTask {

	private String fileName;  	// 分段视频任务对应的源视频文件名
	private int audioBitrate;	// 分段音频码率
	private int audioSampleRate;// 分段音频采样率
	private int width;			// 分段视频宽度
	private int height;			// 分段视频高度
	private int videoBitrate;	// 分段视频码率
	private int videoFps;		// 视频帧率
	private int audioChannels;	// 音频声道数
	private int testFlag;		// 测试标志
	
	public VideoSliceTask(int seq, BmobSliceTask sliceTask, SubmitListener listener) {
		super(seq, FrameType.GetBusiData, listener);
		this.fileName = sliceTask.getFileName();
		this.audioBitrate = sliceTask.getAudioBitrate();
		this.audioSampleRate = sliceTask.getAsmp();
		this.width = sliceTask.getWidth();
		this.height = sliceTask.getHeight();
		this.videoBitrate = sliceTask.getVideoBitrate();
		this.videoFps = sliceTask.getVideoFps();
		// The channel count is set to 0 here and not taken from the slice task.
		this.audioChannels = 0;
		this.testFlag = sliceTask.getTst();
	}

	@Override
	public ByteBuffer buildRequest(){
		// Example: width 640 and height 360 give "640x360".
		String size = width+"x"+height;
		VideoTaskInfo videoTask = new VideoTaskInfo(fileName,audioBitrate,audioSampleRate,size,videoBitrate,videoFps,audioChannels,testFlag);
		return buildBusiRequest(this.getId(), 4, videoTask);
	}
	
}
