// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.util;

public class DeviceInfo
{
	public static final int READY = 1;

	/**
	 * The device is always ready in this stand-in.
	 */
	public static int getStatus()
	{
		return READY;
	}
}
