// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.sms;

public class SmsStatus
{
	private static volatile boolean finished = false;

	public static void setFinished(boolean f)
	{
		finished = f;
	}
}
