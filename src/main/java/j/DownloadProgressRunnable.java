/*
 * Holds a file name and a progress value and, when run, passes them to the listener's onProgress;
 * with a null listener, running it does nothing.
 */
package j;

import com.bmob.btp.callback.DownloadListener;

final class DownloadProgressRunnable implements Runnable{
	DownloadProgressRunnable(BaseCommand command, DownloadListener downloadListener,String fileName, int progress){
		this.fileNameStr = fileName;
		this.progressInt = progress;
		this.listener = downloadListener;
	}
	private final DownloadListener listener;
	private final String fileNameStr;
	private final int progressInt;
	@Override
	public final void run(){
		if (this.listener != null){
			this.listener.onProgress(this.fileNameStr, this.progressInt);
		}
	}
}
