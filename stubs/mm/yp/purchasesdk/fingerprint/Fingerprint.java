// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.fingerprint;

public class Fingerprint
{
	public static void init()
	{
	}
}
