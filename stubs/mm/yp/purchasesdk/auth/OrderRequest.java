// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.auth;

import android.os.Message;

import java.util.UUID;

import mm.yp.purchasesdk.util.Global;

/**
 * Answers every order as unpaid (1202). Only an explicit setPaid(true), as a test does, makes it
 * answer paid (1001) with a generated trade ID.
 */
public class OrderRequest
{
	public static final int UNPAID = 1202;
	public static final int PAID = 1001;

	private static volatile boolean paid = false;

	/**
	 * Test hook: true makes later orders paid, false (the default) unpaid. It stays until changed.
	 */
	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	/**
	 * Sets the status code in msg.arg1 and sends msg to its target. The auth manager is unused
	 * and may be null.
	 */
	public static void send(AuthManager authManager, Message msg)
	{
		if (paid)
		{
			Global.setOrderPaycode(Global.getPaycode());
			Global.setTradeId(UUID.randomUUID().toString().replace("-", ""));
			msg.arg1 = PAID;
		}
		else
		{
			msg.arg1 = UNPAID;
		}
		msg.sendToTarget();
	}
}
