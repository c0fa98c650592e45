// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.report;

import android.content.Context;

/**
 * Counts report calls; nothing is sent anywhere.
 */
public class Reporter
{
	public static int requestType = 0;

	private static int started = 0;
	private static int stopped = 0;
	private static int uploaded = 0;

	public static void init(Context context, String reportId, String reportInfo)
	{
	}

	public static void start()
	{
		started++;
	}

	public static void stop()
	{
		stopped++;
	}

	public static void upload()
	{
		uploaded++;
	}
}
