// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.config;

public class ConfigReader
{
	private static volatile String config = null;

	/**
	 * Test hook: the config XML that readConfig returns; null means there is no config.
	 */
	public static void setConfig(String xml)
	{
		config = xml;
	}

	public static String readConfig()
	{
		return config;
	}
}
