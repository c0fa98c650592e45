package pay.purchasesdk;

/**
 * Result of a pay-info request. It carries the status code at the time of the auth check.
 */
public class PayInfo
{
	/**
	 * Stays 0 until set, which PurchaseCode reports as "Not started".
	 */
	private int statusCode = 0;

	public void setStatusCode(int code)
	{
		statusCode = code;
	}

	public int getStatusCode()
	{
		return statusCode;
	}
}
