// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mm.yp.purchasesdk.util.Logger;

public class SMSReceiver extends BroadcastReceiver
{
	public static final String ACTION_SMS_SENT = "mm.yp.purchasesdk.sms.SENT";
	public static final String ACTION_SMS_DELIVERED = "mm.yp.purchasesdk.sms.DELIVERED";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug("SMSReceiver", "action=" + intent.getAction());
	}
}
