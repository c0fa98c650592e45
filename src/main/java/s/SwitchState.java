package s;

/**
 * 开关枚举
 */
public final class SwitchState {
	/** 关*/
	public static short OFF = 0x0000;
	/** 开 */
	public static short ON = 0x0001;
}
