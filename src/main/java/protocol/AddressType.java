package protocol;

/**
 * 外网地址类型
 */
public final class AddressType {
	/** 网络探测 */
	public static int NETWORK_CHANGE = 1;
}
