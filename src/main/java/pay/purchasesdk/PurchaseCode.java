package pay.purchasesdk;

/**
 * Holds the current purchase status code, shared by all threads, and gives the text for each code.
 */
public class PurchaseCode
{
	/**
	 * Volatile so a code set on one thread is seen by readers on others; a set followed by a get
	 * is still not atomic.
	 */
	private static volatile int statusCode = 0;

	public static void setStatusCode(int code)
	{
		statusCode = code;
	}

	public static int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Short reason for a code. An unknown code gets a generic text with the number.
	 */
	public static String getReason(int code)
	{
		// The case list must match getDescription; a code added to only one switch gets the
		// generic default text in the other.
		switch (code)
		{
			case 0:
				return "Not started";
			case 1000:
				return "Ready to order";
			case 1001:
				return "Order paid";
			case 1105:
				return "Device not ready";
			case 1200:
				return "Config error";
			case 1202:
				return "Order not paid";
			case 1210:
				return "Unknown paycode";
			default:
				return "Unknown code " + code;
		}
	}

	/**
	 * Longer description of a code. An unknown code gets a generic text with the number.
	 */
	public static String getDescription(int code)
	{
		switch (code)
		{
			case 0:
				return "No request has been made yet.";
			case 1000:
				return "The config is loaded and the order can start.";
			case 1001:
				return "The order was paid; the paycode and trade ID are returned.";
			case 1105:
				return "The device is not ready to send an order.";
			case 1200:
				return "The config file could not be read or parsed.";
			case 1202:
				return "The billing service answered that the order was not paid.";
			case 1210:
				return "The paycode is not listed in the config.";
			default:
				return "The purchase ended with an unknown code (" + code + ").";
		}
	}
}
