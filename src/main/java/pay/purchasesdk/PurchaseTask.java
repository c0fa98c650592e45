/*
 * Runs the authorization check and launches order processing on a dedicated background thread.
 * checkAuth uses one AuthManager shared by all instances and created lazily, and it returns that
 * manager's PayInfo stamped with the current status code. startTask builds a fresh TaskThread
 * wired to the previously set callback handler. It then posts the order as message 2, which
 * TaskHandler turns into TaskThread.processOrder.
 */
package pay.purchasesdk;

import android.os.Handler;
import android.os.Message;

import mm.yp.purchasesdk.auth.AuthManager;
import mm.yp.purchasesdk.report.Reporter;
import mm.yp.purchasesdk.util.Global;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.verify.Verifier;

public class PurchaseTask 
{
	private static boolean authPassed = false;
	/**
	 * Created on the first checkAuth and then shared by every PurchaseTask. TaskThread reads it
	 * through getAuthManager when it sends an order.
	 */
	private static AuthManager  authManager = null;
	private TaskThread taskThread;
	Handler taskHandler;
	Handler callbackHandler;


	public static AuthManager  getAuthManager()
	{
		return authManager;
	}

	public static boolean isAuthPassed()
	{
		return authPassed;
	}

	public PurchaseTask(String threadName)
	{

	}

	public PayInfo checkAuth()
	{

			Logger.debug("TaskThread", " enter auth  ");

			if (authManager == null)
				authManager = new AuthManager();

			PayInfo pi = new PayInfo();
			authManager.setPayInfo(pi);
			Boolean ret = Verifier.checkAuth(authManager);
			Logger.info("TaskThread", " enter auth ret =  "+ret);
			if (ret)
			{
				Global.setAuthResult(Global.getAuthResult());
			}

			Logger.info("TaskThread", "AuthManager checkAuth ret = null."
					+ "code=" + PurchaseCode.getStatusCode());

			// The PayInfo is read back from the manager, so whatever the manager holds after
			// Verifier.checkAuth is what gets returned.
			pi = authManager.getPayInfo();
			pi.setStatusCode(PurchaseCode.getStatusCode());
			return  pi;
	}

	public void setCallbackHandler(Handler handler)
	{
		callbackHandler = handler;
	}

	/**
	 * Each call starts a new HandlerThread and lets the previous one quit once its queued order is
	 * done. init must run after start, because getLooper blocks until the thread's looper exists.
	 */
	public void startTask(BillingCallback callback)
	{
		if (taskThread != null) taskThread.quitSafely();
		taskThread =new TaskThread("purchase-task");
		taskThread.start();
		taskThread.init();
		// The thread copies callbackHandler at this point, so setCallbackHandler must be called
		// before startTask.
		taskThread.setCallbackHandler(callbackHandler);
		taskHandler = taskThread.getTaskHandler();

		Logger.debug("TaskThread", " enter order  ");

		Reporter.start();

		Reporter.requestType = 3;
		Message msg4 = taskHandler.obtainMessage();
		// Message 2 is the only code TaskHandler acts on, and obj carries the callback to the task
		// thread.
		msg4.what = 2;
		msg4.obj = callback;
		msg4.sendToTarget();
	}


}
