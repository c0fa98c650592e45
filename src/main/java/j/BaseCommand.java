/*
 * Base implementation of Command that the concrete commands extend. It gives neutral defaults: id
 * 0, no frame type, and no-op execute, clear and release. Its post helpers deliver listener
 * callbacks on the Android main thread. Each helper wraps the call in a Runnable, hands it to
 * postResponse, and skips the call when the listener is null.
 */
package j;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.callback.VideoPlayListener;

import o.VideoPlayResponse;

import q.BaseTask;
import types.FrameType;
import w.Connection;

public class BaseCommand implements Command{
	/**是否已完成*/
	protected volatile boolean finished = false;
	@Override
	public int getCommandId() {
		
		return 0;
	}

	@Override
	public void execute(Context context, Connection conn, BaseTask message) {
		
	}

	@Override
	public void clear() {
		
	}

	@Override
	public boolean isFinished() {
		return finished;
	}
	
	public FrameType getCommandType(){
		return null;
	}
	
	/**
	 * Creates a Handler bound to the main looper on every call, so the runnable runs later on the
	 * UI thread whichever thread posts it.
	 */
	public static void postResponse(Runnable r){
		new Handler(Looper.getMainLooper()).post(r);
	}
	
	public final void postSubmitSuccess(final String url,final SubmitListener submitListener){
		postResponse(new Runnable() {
			@Override
			public void run() {
				if(submitListener != null){
					submitListener.onSuccess(url);
				}
			}
		});
	}
	public final void postVideoPlaySuccess(final VideoPlayListener videoPlayListener,final VideoPlayResponse videoPlayResponse){
		postResponse(new Runnable() {
			@Override
			public void run() {
				if(videoPlayListener != null){
					videoPlayListener.onSuccess(false, videoPlayResponse);
				}
			}
		});
	}
	public final void postUploadSuccess(final UploadListener uploadListener,final String fileName,final String address){
		postResponse(new Runnable() {
			@Override
			public void run() {
				if(uploadListener != null){
					// The listener always sees progress 100 immediately before the success
					// callback.
					uploadListener.onProgress(100);
					uploadListener.onSuccess(fileName,address);
				}
			}
		});
	}
	public final void postError(final BaseListener baseListener,final int errorCode,final String erroMsg){

		postResponse(new Runnable() {
			@Override
			public void run() {
				if(baseListener != null){
					baseListener.onError(errorCode, erroMsg);
				}
			}
		});
	}
	public void release() {
		
	}
}
