/*
 * Holds a URL and, when run, passes it to the listener's onSuccess; with a null listener, running
 * it does nothing.
 */
package j;

import com.bmob.btp.callback.DownloadListener;

final class DownloadSuccessRunnable implements Runnable{
	private final String url;
	private final DownloadListener listener;
	DownloadSuccessRunnable(BaseCommand command,DownloadListener downloadListener,String mUrl){
		this.listener = downloadListener;
		this.url = mUrl;
	}
	@Override
	public final void run(){
		if (this.listener != null){
			this.listener.onSuccess(this.url);
		}
	}
}
