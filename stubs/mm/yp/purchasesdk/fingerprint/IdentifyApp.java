// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.fingerprint;

public class IdentifyApp
{
	/**
	 * Config values in this stand-in are plain text, so the value is returned as it is.
	 */
	public static String decryptPapaya(String s)
	{
		return s;
	}
}
