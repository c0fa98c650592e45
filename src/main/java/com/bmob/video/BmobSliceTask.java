/*
 * Parameter holder for a video slicing job, passed to submitSliceTask and on to TaskManager. The
 * constructor sets every value once; only getters follow, and no value is checked or changed on
 * the way.
 */
package com.bmob.video;

/**
 * 视频切片任务参数
 */
public class BmobSliceTask {

	private String fileName;
	private int audioBitrate;
	private int asmp;
	private int width;
	private int height;
	private int videoBitrate;
	private int videoFps;
	private int tst;

	public BmobSliceTask(String fileName, int audioBitrate, int asmp, int width, int height, int videoBitrate,
			int videoFps, int tst) {
		this.fileName = fileName;
		this.audioBitrate = audioBitrate;
		this.asmp = asmp;
		this.width = width;
		this.height = height;
		this.videoBitrate = videoBitrate;
		this.videoFps = videoFps;
		this.tst = tst;
	}

	public String getFileName() {
		return fileName;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public int getAsmp() {
		return asmp;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public int getVideoFps() {
		return videoFps;
	}

	public int getTst() {
		return tst;
	}
}
