/*
 * Wraps the caller's OnSMSPurchaseListener so that every purchase result is first logged with its
 * reason and marks both Global and SmsStatus as finished, and only then reaches the listener.
 */
package pay.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.yp.purchasesdk.sms.SmsStatus;
import mm.yp.purchasesdk.util.Global;
import mm.yp.purchasesdk.util.Logger;

public class BillingCallback
{
	private OnSMSPurchaseListener listener;
	private HashMap extras = null;
	private static int counter = 0;


	public BillingCallback(OnSMSPurchaseListener l, Handler h, Handler rh)
	{
		listener = l;
	}

	public void onBillingFinish(int code, HashMap map)
	{
		Logger.info("onBillingfinish", "code=" + code + "." + PurchaseCode.getReason(code));
		Global.setFinished(true);
		SmsStatus.setFinished(true);
		listener.onBillingFinish(code, map);
	}
}
