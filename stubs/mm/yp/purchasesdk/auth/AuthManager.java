// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.auth;

import pay.purchasesdk.PayInfo;

public class AuthManager
{
	private PayInfo payInfo;

	public void setPayInfo(PayInfo pi)
	{
		payInfo = pi;
	}

	public PayInfo getPayInfo()
	{
		return payInfo;
	}
}
