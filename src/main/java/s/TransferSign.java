package s;

/**
 * 传输标志位
 *
 */

public final class TransferSign {
	public static byte NONE = 0x00;// 无
	public static byte SINGLE = 0x01;//单
	public static byte BATCH = 0x02;//批
	public static byte RESUME = 0x03;//断点
	/**
	 * DownloadTask sends NONE, or ACTIVE when a download record exists.
	 */
	public static byte ACTIVE = 0x04;//主动
}
