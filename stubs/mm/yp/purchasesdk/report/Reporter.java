// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.report;

import android.content.Context;

/**
 * Reports nothing: the billing service's reporting is not rebuilt.
 */
public class Reporter
{
	public static int requestType = 0;

	public static void init(Context context, String reportId, String reportInfo)
	{
	}

	public static void start()
	{
	}

	public static void stop()
	{
	}

	public static void upload()
	{
	}
}
