/*
 * The public entry point of the SMS purchase flow, kept as a lazily created singleton. Its
 * constructor starts a response thread whose ResponseHandler becomes the callback target of the
 * PurchaseTask. getPayInfo and order both store the context and paycode in Global and run
 * ConfigLoader.initialize. getPayInfo then checks authorization and returns the PayInfo, while
 * order registers the SMS receiver, sets the order globals and starts the background task. Results
 * reach the listener through BillingCallback, either directly on an early failure or via the task
 * and response threads.
 */
package pay.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import mm.yp.purchasesdk.report.Reporter;
import mm.yp.purchasesdk.sms.SMSReceiver;
import mm.yp.purchasesdk.util.Global;
import mm.yp.purchasesdk.util.Logger;

public class YPPurchase 
{	
	public static final String TAG = YPPurchase.class.getSimpleName();
	
	private static YPPurchase instance = null;
	
	private SMSReceiver smsReceiver = null;
	
	private PurchaseTask purchaseTask = new PurchaseTask("purchase-task");
		
	private HandlerThread responseThread;
	
	Handler handler;
	Handler responseHandler;
	
	private YPPurchase()
	{
		if (smsReceiver == null)
		{
			smsReceiver = new SMSReceiver();
		}
	
		responseThread = new HandlerThread("Response-thread");
		responseThread.start();
		// getLooper blocks until the started thread has created its looper, so start must come
		// first.
		responseHandler = new ResponseHandler(this,responseThread.getLooper());
		// Every asynchronous order result comes back through this handler.
		purchaseTask.setCallbackHandler(responseHandler);
		
		Logger.init();
	}
	
	public static YPPurchase getInstance()
	{
		// The first call builds the instance, which also starts the response thread.
		if( instance == null )
			instance = new YPPurchase();
		
		return instance;
	}
	public static String getDescription(int code)
	{
		return PurchaseCode.getDescription(code);
	}


	public static String getReason(int code)
	{
		return PurchaseCode.getReason(code);
	}


	/**
	 * The receiver listens for the sent and delivered actions. It is paired with one unregister:
	 * in ResponseHandler when the order completes, or in startOrder when initialize fails.
	 */
	public void registerSmsReceiver(Context context)
	{
		if (smsReceiver == null)
		{
			smsReceiver = new SMSReceiver();
		}
		IntentFilter smsFilter = new IntentFilter(SMSReceiver.ACTION_SMS_SENT);
		smsFilter.addAction(SMSReceiver.ACTION_SMS_DELIVERED);
		context.registerReceiver(smsReceiver, smsFilter);
	}


	public void unregisterSmsReceiver(Context context)
	{
		if (smsReceiver != null)
		{
			// Android's unregisterReceiver throws IllegalArgumentException when the receiver is
			// not currently registered.
			context.unregisterReceiver(smsReceiver);
		}
	}

	public PayInfo getPayInfo(Context context,String paycode) throws Exception
	{

		// Only an Activity context is accepted.
		if ((context == null) || !(context instanceof Activity))
		{
			throw new Exception("Context Object is null or Context Object is not instance of Activity");
		}

		if ((paycode == null) || (paycode.trim().length() == 0))
		{
			throw new Exception("Paycode is null");
		}

		//-----初始化
		PurchaseCode.setStatusCode(0);

		Global.setContext(context);
		Global.setPaycode(paycode);


		// Any non-zero init code makes this return null. Status 1000 is set before checkAuth so
		// the returned PayInfo carries it.
		int ret = ConfigLoader.initialize(context);
		if( ret==0 )
		{
			PurchaseCode.setStatusCode(1000);
			//-----验证AuthManager
			PayInfo pi  = purchaseTask.checkAuth();
			return pi;
		}
		return null;
	}

	public void order(Context context, String paycode, OnSMSPurchaseListener callback,String orderID,String userdata) throws Exception
	{
		startOrder(context, paycode, 1, false, callback,orderID,userdata);
	}

	private void startOrder(Context context, String paycode, int orderCount, boolean isPayVerify, OnSMSPurchaseListener callback,String orderID,String userdata)
			throws Exception
	{


		Logger.debug(TAG,"enter order ");


		if ((context == null) || !(context instanceof Activity))
		{
			throw new Exception("Context Object is null or Context Object is not instance of Activity");
		}

		if (callback == null)
		{
			throw new Exception("OnPurchaseListener Object is null");
		}

		if ((paycode == null) || (paycode.trim().length() == 0))
		{
			throw new Exception("Paycode is null");
		}

		if (orderCount <= 0)
		{
			throw new Exception("orderCout must be greater than 0 ");
		}

		// The length limit is tested on the trimmed string, but the untrimmed value is stored. For
		// example, "  abc  " passes and is kept with its spaces.
		if ((userdata != null) && (userdata.trim().length() > 16))
		{
			throw new Exception("UserData Error! UserData's length must be greater than 16." + "You have input " + userdata.length() + " bytes");
		}

		if (userdata == null)
		{
			Global.setUserData("");
		}
		else
		{
			Global.setUserData(userdata);
		}



		// The receiver is registered before initialize runs, so the failure branch below has to
		// unregister it.
		registerSmsReceiver(context);



		if (orderID == null)
		{
			Global.setOrderId("");
		}
		else
		{
			Global.setOrderId(orderID);
		}

		Logger.debug(TAG,"enter order 1");

		Global.setContext(context);
		Global.setPaycode(paycode);
		Global.setOrderCount(orderCount);
		Global.orderMode = 2;

		BillingCallback orderCallback = new BillingCallback(callback, handler, responseHandler);

		PurchaseCode.setStatusCode(0);

		// The status was reset to 0 and becomes 1000 only after a successful initialize.
		// processOrder treats anything else as failure.
		int ret = ConfigLoader.initialize(context);
		if( ret!=0)
		{
			unregisterSmsReceiver(context);
			// An early failure calls the listener on the caller's thread, with the init code and a
			// null map.
			orderCallback.onBillingFinish(ret,null);
		}else {
			PurchaseCode.setStatusCode(1000);
			Reporter.init(context, Global.getReportId(), Global.getReportInfo());
			// The success path continues asynchronously, so this method returns before the order
			// completes.
			purchaseTask.startTask(orderCallback);
		}

	}

}
