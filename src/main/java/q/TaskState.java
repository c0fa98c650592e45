package q;

/**
 * 任务状态
 */
public final class TaskState {
	/**
	 * 空闲
	 */
	public static int IDLE = 0;
	/**
	 * 开始
	 */
	public static int START = 1;
	/**
	 * 暂停
	 */
	public static int PAUSED = 2;
	/**
	 * 错误
	 */
	public static int ERROR = 3;
	/**
	 * 完成
	 */
	public static int DONE = 4;
}
