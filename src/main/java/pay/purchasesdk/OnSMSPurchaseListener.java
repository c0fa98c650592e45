package pay.purchasesdk;

import java.util.HashMap;

/**
 * Receives the outcome of an order. On code 1001 the map holds "Paycode" and "TradeID"; on any
 * other code the map is null.
 */
public interface OnSMSPurchaseListener
{
	/**
	 * Check code first: only 1001 comes with a non-null map.
	 */
	void onBillingFinish(int code, HashMap map);
}
