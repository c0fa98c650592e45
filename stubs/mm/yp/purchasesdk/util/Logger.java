// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.util;

import android.util.Log;

public class Logger
{
	public static void init()
	{
	}

	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t)
	{
		Log.e(tag, msg, t);
	}
}
