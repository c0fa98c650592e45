// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.util;

import android.content.Context;

/**
 * Shared order state. Fields are static, so every order sees the values of the last one.
 */
public class Global
{
	public static int orderMode = 0;

	private static Context context;
	private static String paycode;
	private static String aliasPaycode;
	private static String putChannel;
	private static String programId;
	private static String channelCode;
	private static String appId;
	private static String userData;
	private static String orderId;
	private static int orderCount;
	private static volatile boolean finished = false;
	private static int authResult = 0;
	private static String reportId;
	private static String reportInfo;
	private static String tradeId;
	private static String orderPaycode;
	private static boolean noConfig = false;
	private static boolean appChecked = false;
	private static int deviceStatus = 0;

	public static Context getContext()
	{
		return context;
	}

	public static void setContext(Context c)
	{
		context = c;
	}

	public static String getPaycode()
	{
		return paycode;
	}

	public static void setPaycode(String code)
	{
		paycode = code;
	}

	public static void setAliasPaycode(String code)
	{
		aliasPaycode = code;
	}

	public static String getAliasPaycode()
	{
		return aliasPaycode;
	}

	public static String getPutChannel()
	{
		return putChannel;
	}

	public static void setPutChannel(String channel)
	{
		putChannel = channel;
	}

	public static void setProgramId(String id)
	{
		programId = id;
	}

	public static void setChannelCode(String code)
	{
		channelCode = code;
	}

	public static void setAppId(String id)
	{
		appId = id;
	}

	public static void setUserData(String data)
	{
		userData = data;
	}

	public static void setOrderId(String id)
	{
		orderId = id;
	}

	public static void setOrderCount(int count)
	{
		orderCount = count;
	}

	public static void setFinished(boolean f)
	{
		finished = f;
	}

	public static int getAuthResult()
	{
		return authResult;
	}

	public static void setAuthResult(int result)
	{
		authResult = result;
	}

	public static String getReportId()
	{
		return reportId;
	}

	public static String getReportInfo()
	{
		return reportInfo;
	}

	public static String getTradeId()
	{
		return tradeId;
	}

	public static void setTradeId(String id)
	{
		tradeId = id;
	}

	public static String getOrderPaycode()
	{
		return orderPaycode;
	}

	public static void setOrderPaycode(String code)
	{
		orderPaycode = code;
	}

	public static void setNoConfig(boolean b)
	{
		noConfig = b;
	}

	public static void setAppChecked(boolean b)
	{
		appChecked = b;
	}

	public static void setDeviceStatus(int status)
	{
		deviceStatus = status;
	}

	public static boolean isDeviceReady()
	{
		return deviceStatus == DeviceInfo.READY;
	}
}
