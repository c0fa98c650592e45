/*
 * Turns a video segmentation job into a JSON request body. File name, video size, audio channel
 * count and test flag are always written. Audio bitrate, sample rate, video bitrate and frame rate
 * are written only when non-zero, so a zero means the key is left out.
 */
package o;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数名称 : GetBusiData
 * 函数功能 : 视频分段任务
 */

public final class VideoTaskInfo extends RequestBody {

	private static final long serialVersionUID = 1L;
	private String sourceFileName;  	// 分段视频任务对应的源视频文件名
	private int audioBitrate;			// 分段音频码率
	private int audioSampleRate;		// 分段音频采样率
	private String videoSize;			// 分段视频尺寸
	private int videoBitrate;			// 分段视频码率
	private int videoFps;				// 视频帧率
	private int audioChannels;			// 音频声道数
	private int testFlag;				// 测试标志

	public VideoTaskInfo(String sourceFileName,int audioBitrate,int audioSampleRate,String videoSize,
						  int videoBitrate,int videoFps, int audioChannels,int testFlag) {
		this.sourceFileName = sourceFileName;
		this.audioBitrate = audioBitrate;
		this.audioSampleRate = audioSampleRate;
		this.videoSize = videoSize;
		this.videoBitrate = videoBitrate;
		this.videoFps = videoFps;
		this.audioChannels = audioChannels;
		this.testFlag = testFlag;
	}
	
	@Override
	public byte[] toBytes() {
		JSONObject jobj = null;
		String data ;
		try {
			jobj = new JSONObject();
			jobj.put("sfn", sourceFileName);
			jobj.put("vs", videoSize);
			// Example: with audioBitrate 0 and videoFps 25 the body has "vfps":25 and no "abr"
			// key.
			if(audioBitrate != 0){
				jobj.put("abr", audioBitrate);
			}
			if(audioSampleRate != 0){
				jobj.put("asmp", audioSampleRate);
			}
			if(videoBitrate != 0){
				jobj.put("vbr", videoBitrate);
			}
			if(videoFps != 0){
				jobj.put("vfps", videoFps);
			}
			jobj.put("ac", audioChannels);
			jobj.put("tst", testFlag);
			BmobLog.i("GetData4请求发送的json:" + jobj.toString());
			data = jobj.toString();
			return ByteUtils.stringToBytes(data);
		} catch (JSONException e) {
			data = "";
			return ByteUtils.stringToBytes(data);
		}
	}

}
