// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.verify;

import mm.yp.purchasesdk.auth.AuthManager;

public class Verifier
{
	/**
	 * Always refuses.
	 */
	public static boolean checkAuth(AuthManager authManager)
	{
		return false;
	}

	public static String readInfo(String xml)
	{
		return xml;
	}
}
