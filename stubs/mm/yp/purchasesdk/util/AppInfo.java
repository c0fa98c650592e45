// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.util;

public class AppInfo
{
	private static String packageName;

	public static void setPackageName(String name)
	{
		packageName = name;
	}
}
