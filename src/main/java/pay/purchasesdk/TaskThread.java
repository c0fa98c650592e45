/*
 * A HandlerThread that handles orders on its own looper and reports results to the callback
 * handler. Callers must start the thread, then call init to create the TaskHandler, then set the
 * callback handler before posting an order. processOrder either sends a status other than 1000
 * straight back, or hands a prepared result message to OrderRequest.send.
 */
package pay.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.yp.purchasesdk.auth.OrderRequest;
import mm.yp.purchasesdk.util.Global;
import mm.yp.purchasesdk.util.Logger;

public class TaskThread extends HandlerThread
{
	private Handler callbackHandler;
	private Handler taskHandler;

	public TaskThread(String name)
	{
		super(name);
	}

	public Handler getTaskHandler()
	{
		return taskHandler;
	}

	public void processOrder(BillingCallback callback)
	{
		int result = PurchaseCode.getStatusCode();
		// Any status other than 1000, the value set after a successful initialize, is reported
		// back immediately with that status in arg1.
		if (result != 1000 )
		{
			Logger.info("TaskThread", "enter order result = " + result);
			Message msg4 = callbackHandler.obtainMessage();
			msg4.what = 2;
			msg4.arg1 = PurchaseCode.getStatusCode();
			msg4.obj = callback;
			msg4.sendToTarget();

		}
		else
		{
			Global.setFinished(false);
			Message msg = callbackHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = callback;
			// msg is built but not sent here; it goes to OrderRequest.send together with the
			// shared auth manager.
			OrderRequest.send(PurchaseTask.getAuthManager(), msg);
		}
	}

	public void setCallbackHandler(Handler handler)
	{
		callbackHandler = handler;
	}

	public void init()
	{
		taskHandler = new TaskHandler(this,this.getLooper());
	}
}
