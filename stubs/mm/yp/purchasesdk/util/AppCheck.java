// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.util;

import android.content.Context;

public class AppCheck
{
	public static boolean check(Context context)
	{
		return true;
	}
}
